/*
 * Screen for photographing a document under a guide image chosen from the launching intent. The
 * picture type picks identity card, driving licence or driver licence art, and a second extra
 * picks which of that type's two images is shown. Capture, retry and commit go to the base class
 * as on the other camera screens, with the shot flagged as landscape.
 */
package com.melnovex.take_picture_plugin;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 拍摄证件照片
 */
public class TakeIDPictureActivity extends BaseCameraActivity implements View.OnClickListener{
    private static final String TAG = "TakeIDPictureActivity";
    /**
     * 身份证
     */
    public static final int TYPE_ID = 1;
    /**
     * 驾驶证证（行驶证）
     */
    public static final int TYPE_DRIVING_LICENSE = 2;
    /**
     * 司机证（驾驶证）
     */
    public static final int TYPE_DRIVER_LICENSE = 3;

    /**
     * Intent extra keys, also written by TakePictureDelegate and FlutterWebviewPlugin.
     */
    public static final String PICTURE_TYPE = "picture_type";
    /**
     * Read only as zero or non-zero: 0 picks a type's first guide image and any other value its
     * second.
     */
    public static final String CAMERA_BACKGROUND_DRAWABLE = "camera_background_drawable";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_id_picture;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Needs mCameraBackgroundIV, which initViews assigns, so it must run second.
        initCameraBackground();
    }

    private void initViews() {
        // Set first, before any control can start a capture.
        mIsLandscapeImage = true;
        mCameraView = findViewById(R.id.camera);
        mCameraBackgroundIV = findViewById(R.id.camera_bg_image);
        mShowPictureIV = findViewById(R.id.image);
        mTakePictureIB = findViewById(R.id.ib_take_picture);
        mCancelTV = findViewById(R.id.tv_cancel);
        mRetryTV = findViewById(R.id.tv_retry);
        mCommitTV = findViewById(R.id.tv_commit);
        mCommitTV.setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        mTakePictureIB.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);
        showTakePictureView(true);
    }

    private void initCameraBackground() {
        // Without an intent the guide image stays as the layout defines it.
        if (getIntent() == null) {
            return;
        }
        // A missing type reads as 0, which lands in the default branch.
        int type = getIntent().getIntExtra(PICTURE_TYPE, 0);
        switch (type) {
            case TYPE_ID:
                // For example, flag 0 shows identity_card_bg and flag 5 shows
                // identity_card_back_bg.
                mCameraBackgroundIV.setImageResource(getIntent().getIntExtra(CAMERA_BACKGROUND_DRAWABLE, 0) == 0 ? R.mipmap.identity_card_bg : R.mipmap.identity_card_back_bg);
                break;
            case TYPE_DRIVING_LICENSE:
                mCameraBackgroundIV.setImageResource(getIntent().getIntExtra(CAMERA_BACKGROUND_DRAWABLE, 0) == 0 ? R.mipmap.driving_license_bg : R.mipmap.driving_license_second_bg);
                break;
            case TYPE_DRIVER_LICENSE:
                mCameraBackgroundIV.setImageResource(getIntent().getIntExtra(CAMERA_BACKGROUND_DRAWABLE, 0) == 0 ? R.mipmap.driver_license_bg : R.mipmap.driver_license_second_bg);
                break;
            default:
                // Uses the same pair as TYPE_ID, so an unknown or missing type behaves like an
                // identity card.
                mCameraBackgroundIV.setImageResource(getIntent().getIntExtra(CAMERA_BACKGROUND_DRAWABLE, 0) == 0 ? R.mipmap.identity_card_bg : R.mipmap.identity_card_back_bg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_retry) {
            showTakePictureView(true);
        } else if (v.getId() == R.id.ib_take_picture) {
            takePicture();
        } else if (v.getId() == R.id.tv_commit) {
            commit();
        } else {
            // Only a view that uses this listener but has none of the ids above gets here; the tap
            // just logs.
            Log.d(TAG,"this view not found");
        }
    }
}
