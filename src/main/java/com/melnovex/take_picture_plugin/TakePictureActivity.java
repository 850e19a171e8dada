/*
 * Plain photo screen with no guide image and no lens switch: it looks up the capture, retry,
 * cancel and commit controls, hands their taps to the base class's capture logic, and opens in
 * capture mode.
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
 * 拍摄照片
 */
public class TakePictureActivity extends BaseCameraActivity implements View.OnClickListener {
    private static final String TAG = "TakePictureActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_photo;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        mShowPictureIV = findViewById(R.id.image);
        mTakePictureIB = findViewById(R.id.ib_take_picture);
        mCancelTV = findViewById(R.id.tv_cancel);
        mRetryTV = findViewById(R.id.tv_retry);
        mCommitTV = findViewById(R.id.tv_commit);
        mCommitTV.setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        mTakePictureIB.setOnClickListener(this);
        mRetryTV.setOnClickListener(this);
        // Shows the capture controls first; a retry tap calls this again to go back after a shot.
        showTakePictureView(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            // Closes the screen without calling commit.
            finish();
        } else if (v.getId() == R.id.tv_retry) {
            showTakePictureView(true);
        } else if (v.getId() == R.id.ib_take_picture) {
            takePicture();
        } else if (v.getId() == R.id.tv_commit) {
            commit();
        } else {
            Log.d(TAG,"this view not found");
        }
    }
}
