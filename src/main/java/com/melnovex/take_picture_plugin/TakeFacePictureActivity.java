/*
 * Screen for taking a face photo, starting on the front lens: it binds the layout's views to
 * fields inherited from BaseCameraActivity, sends taps to the base class's capture, retry and
 * commit steps, and lets the user switch between front and back lens.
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
 * 拍摄人脸照片
 */
public class TakeFacePictureActivity extends BaseCameraActivity implements View.OnClickListener {
    private static final String TAG = "TakeFacePictureActivity";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_face_picture;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base class's setup is done before any view is looked
        // up.
        initViews();
    }

    private void initViews() {
        mFaceCameraBackgroundIV = findViewById(R.id.face_camera_background);
        mChangeCameraIB = findViewById(R.id.ib_change_camera);
        mShowPictureIV = findViewById(R.id.image);
        mTakePictureIB = findViewById(R.id.ib_take_picture);
        mCancelTV = findViewById(R.id.tv_cancel);
        mRetryTV = findViewById(R.id.tv_retry);
        mCommitTV = findViewById(R.id.tv_commit);
        mCommitTV.setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        mTakePictureIB.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);
        mChangeCameraIB.setOnClickListener(this);
        // 1 = front camera
        mCameraView.setFacing(1);
        // Opens in capture mode; the retry tap calls the same method with true to come back here.
        showTakePictureView(true);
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
        } else if (v.getId() == R.id.ib_change_camera) {
            Log.d(TAG,"exchange camera");
            // toggle between front (1) and back (0)
            mCameraView.setFacing(mCameraView.getFacing() == 1 ? 0 : 1);
        } else {
            // Reached only by a view that uses this listener but matches none of the ids above, so
            // the tap does nothing but log.
            Log.d(TAG,"this view not found");
        }
    }
}
