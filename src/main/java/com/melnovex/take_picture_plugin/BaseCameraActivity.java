/*
 * Abstract full-screen camera screen: a subclass gives the layout, which must hold a CameraKitView
 * with id camera, and assigns the button and image views. takePicture captures an image, and
 * writeImageFile passes it through getBitmapCrop, turns landscape shots, stamps the watermark text
 * from the launching intent and saves it as temp.jpg in a fixed images folder. After the save, a
 * message goes to a background HandlerThread, which posts back to the UI thread to show the saved
 * picture. commit returns the saved path as the activity result, and the camera view follows the
 * activity's start, resume, pause and stop callbacks.
 */
package com.melnovex.take_picture_plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.camerakit.CameraKitView;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseCameraActivity extends AppCompatActivity implements LifecycleOwner {

    private static final String TAG = "BaseCameraActivity";
    /**
     * KEY_WATER_TEXT is read from the launching intent in onCreate; KEY_PICTURE_PATH carries the
     * saved path back in commit.
     */
    public static final String KEY_WATER_TEXT = "water_text";
    public static final String KEY_PICTURE_PATH = "picture_path";
    //高宽比例
    static final float NORMAL_PROPORTION = 16f / 9f;
    //图片最大百万像素
    private static final float IMAGE_MEGA_PIXELS = 2.0f;
    /**
     * Appended to CommonUtils.getSdcardPath(); each capture overwrites the same temp.jpg in this
     * folder.
     */
    protected static final String PARENT_PATH = "/JumaDriver_Platform/images";
    protected CameraKitView mCameraView;
    protected ImageButton mChangeCameraIB;
    protected ImageButton mTakePictureIB;
    protected ImageView mShowPictureIV;
    protected TextView mCommitTV;
    protected TextView mRetryTV;
    protected TextView mCancelTV;
    protected ImageView mCameraBackgroundIV;//摄像头拍照背景
    protected ImageView mFaceCameraBackgroundIV;//人脸摄像头拍照背景
    /**
     * Set before the write is attempted; commit only checks that it is non-empty, and
     * showTakePictureView(false) decodes the preview from it.
     */
    protected String mPicturePath;
    protected String mWaterText;
    /**
     * Not changed in this class; when true the saved image is rotated by -90 degrees and the
     * preview turned back by 90 degrees.
     */
    protected boolean mIsLandscapeImage = false; //图片是否横着拍的

    /**
     * Created on first use by getBackgroundHandler and quit in onDestroy.
     */
    private Handler mBackgroundHandler;
    /**
     * Put in Message.arg1 to mean the picture was written; the handler ignores any other arg1.
     */
    private static final int MSG_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int contentView = getLayoutId();
        // A zero layout id skips the window setup and leaves mCameraView null.
        if (contentView != 0) {
            // requestWindowFeature has to come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(contentView);

            mCameraView = findViewById(R.id.camera);
            //1代表前置，0代表后置
            mCameraView.setFacing(0);//默认摄像头
        }
        if (null!=getIntent()){
            // Null when the extra is absent, and that null goes on to addWaterMark as the text.
            mWaterText = getIntent().getStringExtra(KEY_WATER_TEXT);
        }
        // Caps each capture at IMAGE_MEGA_PIXELS, that is 2.0 megapixels. With a zero layout id
        // there is no camera view yet to cap.
        if (mCameraView != null) {
            mCameraView.setImageMegaPixels(IMAGE_MEGA_PIXELS);
        }
    }

    protected abstract int getLayoutId();

    @Override
    protected void onStart() {
        super.onStart();
        mCameraView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and stop reach the camera view before super, the reverse of start and resume,
        // which call it after super.
        mCameraView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mCameraView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCameraView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 拍照
     */
    protected void takePicture() {
        Log.d(TAG, "takePicture");
        mCameraView.captureImage(new CameraKitView.ImageCallback() {
            @Override
            public void onImage(CameraKitView cameraKitView, byte[] bytes) {
                Log.d(TAG, "captureImage onImage");
                // The file write runs inside the capture callback; the switch to the preview comes
                // only after the file is written.
                writeImageFile(bytes);
            }
        });
    }

    /**
     * 将图片写入文件中
     */
    protected void writeImageFile(final byte[] data) {
        // With no storage path or no data, nothing is written and no message is sent, so the
        // screen stays in capture mode.
        if (TextUtils.isEmpty(CommonUtils.getSdcardPath())) {
            Log.d(TAG, "the Sdcard error");
            return;
        }
        if (data == null) {
            return;
        }
        Bitmap bitmap = buildBitmap(data);
        String filePath = CommonUtils.getSdcardPath() + PARENT_PATH + "/temp.jpg";
        mPicturePath = filePath;
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        try {
            File target = new File(CommonUtils.getSdcardPath() + PARENT_PATH);
            if (!target.exists()) {
                target.mkdirs();
            }

            outputStream = new FileOutputStream(file);
            try {
                outputStream.write(CommonUtils.bitmap2Bytes(bitmap));
            } finally {
                outputStream.close();
            }
            // Reached only after the write and close succeed; the background handler then posts
            // showTakePictureView(false) to the UI thread.
            Message msg = Message.obtain();
            msg.arg1 = MSG_CODE;
            getBackgroundHandler().sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write worked; the preview is decoded again
            // from the file later.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private Bitmap buildBitmap(byte[] data) {
        //图片不需要拉伸
        Bitmap origin = CommonUtils.getBitmapCrop(CommonUtils.getBitmapFromBytes(data));
        if (mIsLandscapeImage) {
            origin = CommonUtils.rotateBitmap(-90f, origin);
        }
        //添加水印
        return CommonUtils.addWaterMark(CommonUtils.bitmap2Bytes(origin), mWaterText);
    }

    /**
     * 退出界面
     */
    protected void commit() {
        // Without a path, finish runs with no setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (!TextUtils.isEmpty(mPicturePath)) {
            Intent intent = new Intent();
            intent.putExtra(KEY_PICTURE_PATH, mPicturePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            // quitSafely, from API 18, lets messages already due run first; older releases only
            // have quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            // Cleared so a later getBackgroundHandler call would start a new thread.
            mBackgroundHandler = null;
        }
    }

    /**
     * @param flag true 为拍照按钮 false为图片展示按钮
     */
    protected void showTakePictureView(boolean flag) {
        Log.e(TAG, "flag="+flag);
        mCommitTV.setVisibility(flag ? View.GONE : View.VISIBLE);
        mRetryTV.setVisibility(flag ? View.GONE : View.VISIBLE);
        mTakePictureIB.setVisibility(flag ? View.VISIBLE : View.GONE);
        mCancelTV.setVisibility(flag ? View.VISIBLE : View.GONE);
        mShowPictureIV.setVisibility(flag ? View.GONE : View.VISIBLE);
        mCameraView.setVisibility(flag ? View.VISIBLE : View.GONE);

        // These three views are checked for null, so a subclass layout may leave them out; the six
        // views above must be assigned before this runs.
        if (mCameraBackgroundIV != null) {
            mCameraBackgroundIV.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        if (mChangeCameraIB != null) {
            mChangeCameraIB.setVisibility(flag ? View.VISIBLE : View.GONE);
        }

        if (mFaceCameraBackgroundIV != null) {
            mFaceCameraBackgroundIV.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        if (!flag) {
            // Decoded again from mPicturePath because the written bitmap was recycled; a landscape
            // shot was saved turned by -90, so +90 shows it upright.
            Bitmap picture = CommonUtils.getBitmapFromFile(mPicturePath);
            mShowPictureIV.setImageBitmap(mIsLandscapeImage ? CommonUtils.rotateBitmap(90f, picture) : picture);
        }
    }

    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            // One thread per activity, started on first use and ended in onDestroy.
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == MSG_CODE) {
                        // Views may only be changed on the UI thread, so the background thread
                        // posts the switch back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTakePictureView(false);
                            }
                        });
                    }
                }
            };
        }
        return mBackgroundHandler;
    }
}
