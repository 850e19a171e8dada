/*
 * Links Flutter calls to the camera screens. Each start method builds an intent with its extras
 * and launches one of three activities under one request code, and onActivityResult sends the
 * returned picture path to the Result last stored by initParams. That Result must be stored for a
 * reply to reach Flutter.
 */
package com.melnovex.take_picture_plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TakePictureDelegate implements PluginRegistry.ActivityResultListener{
    private static final String TAG = "TakePictureDelegate";
    /**
     * Shared by every screen, so onActivityResult cannot tell which screen answered.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;

    /**
     * Holds a single pending reply: a newer initParams call replaces it, and nothing here clears
     * it after use.
     */
    private MethodChannel.Result mResult;
    private final Activity mActivity;

    public TakePictureDelegate(Activity activity) {
        mActivity = activity;
    }

    public void initParams(MethodChannel.Result result) {
        mResult = result;
    }

    public void startTakePictureActivity(String waterText) {
        // With no activity nothing is launched, so the stored Result gets no reply from this path.
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity,TakePictureActivity.class);
        // The water text is passed through as given, null included.
        intent.putExtra(BaseCameraActivity.KEY_WATER_TEXT,waterText);
        mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    public void startTakeIDPictureActivity(int drawable) {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity,TakeIDPictureActivity.class);
        intent.putExtra(TakeIDPictureActivity.PICTURE_TYPE,TakeIDPictureActivity.TYPE_ID);
        // drawable is a side flag, not a resource id: TakeIDPictureActivity only checks whether it
        // is zero.
        intent.putExtra(TakeIDPictureActivity.CAMERA_BACKGROUND_DRAWABLE,drawable);
        mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    public void startTakeDrivingLicensePictureActivity(int drawable) {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity,TakeIDPictureActivity.class);
        intent.putExtra(TakeIDPictureActivity.PICTURE_TYPE,TakeIDPictureActivity.TYPE_DRIVING_LICENSE);
        intent.putExtra(TakeIDPictureActivity.CAMERA_BACKGROUND_DRAWABLE,drawable);
        mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    public void startTakeDriverLicensePictureActivity(int drawable) {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity,TakeIDPictureActivity.class);
        intent.putExtra(TakeIDPictureActivity.PICTURE_TYPE,TakeIDPictureActivity.TYPE_DRIVER_LICENSE);
        intent.putExtra(TakeIDPictureActivity.CAMERA_BACKGROUND_DRAWABLE,drawable);
        mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    public void startTakeFacePictureActivity() {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity,TakeFacePictureActivity.class);
        mActivity.startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // resultCode is not checked. A missing picture path, or no data at all when the
                // person cancels or backs out, is sent as null.
                if (mResult != null) {
                    String path = data != null ? data.getStringExtra(BaseCameraActivity.KEY_PICTURE_PATH) : null;
                    Log.d(TAG,"path=" + path);
                    mResult.success(path);
                }
                // Returning true marks this request code as handled here.
                return true;
        }
        // Other request codes are left to other result listeners.
        return false;
    }
}
