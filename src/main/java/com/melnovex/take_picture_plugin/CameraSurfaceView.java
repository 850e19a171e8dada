/*
 * SurfaceView that runs a camera preview and takes a still picture, using Camera2 on Lollipop and
 * newer and the old Camera API below that. Surface creation opens the camera: directly in
 * openCamera1, or through initCamera2Params, whose state callback then calls startPreview to build
 * one capture session over the surface and an ImageReader; surface destruction closes it again.
 * takePicture delivers JPEG bytes to onPictureTaken or onImageAvailable, and both hand them to
 * writeImageFile, which watermarks or decodes them, turns front-camera shots, saves temp.jpg and
 * reports the path to OnTakePictureListener. Camera failures show CameraErrorAlterDialog, and
 * cancelling it calls the listener's quit.
 */
package com.melnovex.take_picture_plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implements the old Camera's AutoFocusCallback and PictureCallback as well as the
 * OnImageAvailableListener for the Camera2 ImageReader.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.AutoFocusCallback,
        Camera.PictureCallback,
        ImageReader.OnImageAvailableListener {

    private static final String TAG = "CameraSurfaceView";
    /**
     * Each picture overwrites temp.jpg in this folder under CommonUtils.getSdcardPath().
     */
    private static final String PARENT_PATH = "/JumaDriver_Platform/images";
    private Context mContext;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Used as the index for Camera.open and, turned into a string, as the Camera2 camera id;
     * CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;//默认后置摄像头
    /**
     * From the landscapeOrientation attribute: swaps the ImageReader size, gives display
     * orientation 0 instead of 90 and skips the watermark.
     */
    private boolean mLandscapeOrientation = false;
    private OnTakePictureListener mTakePictureListener;
    private CameraErrorAlterDialog mCameraErrorAlterDialog;
    private String mWaterText;

    /**
     * Read when the camera opens, so it takes effect at the next surfaceCreated or changeCamera.
     */
    public void setCameraId(int cameraId) {
        this.mCameraId = cameraId;
    }


    /**
     * Read at each capture in writeImageFile; not used when mLandscapeOrientation is true.
     */
    public void setWaterText(String waterText) {
        this.mWaterText = waterText;
    }

    /**
     * The Camera2 fields below are touched only on the Lollipop and newer paths.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraManager mCameraManager;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraDevice mCameraDevice;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CaptureRequest.Builder mPreviewRequestBuilder;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraCaptureSession mCameraCaptureSession;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ImageReader mImageReader;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initParams reads the attribute before initView registers the surface callback that uses
        // it.
        initParams(attrs);
        initView();
    }


    private void initParams(AttributeSet attrs) {
        // With null attrs from the one-argument constructor the attribute is absent and
        // getBoolean's default false applies.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CameraSurfaceView);
        mLandscapeOrientation = typedArray.getBoolean(R.styleable.CameraSurfaceView_landscapeOrientation, false);
        // recycle hands the TypedArray back; it must not be read after this.
        typedArray.recycle();
    }

    private void initView() {
        // Both z-order calls only take effect if made before the view is attached to its window,
        // hence their place in the constructor.
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setSizeFromLayout();
    }

    /**
     * 初始化相机参数
     */
    private void initCamera1Params() {
        Camera.Parameters parameters = mCamera.getParameters();
        // 设置持续对焦相机
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        //设置照片的格式
        parameters.setPictureFormat(ImageFormat.JPEG);
        //设置照片尺寸
        parameters.setPictureSize(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
        //设置相机
        mCamera.setParameters(parameters);
        //设置预览的角度
        mCamera.setDisplayOrientation(getDisplayOrientation());
    }

    /**
     * 初始化相机
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initCamera2Params() {
        // Sized from the view with the sides swapped in portrait: a 1080 by 1920 view gives a 1920
        // by 1080 reader. maxImages 1 means each image must be closed before the next can be
        // acquired.
        mImageReader = ImageReader.newInstance(mLandscapeOrientation ? getWidth() : getHeight(),
                mLandscapeOrientation ? getHeight() : getWidth(),
                ImageFormat.JPEG, 1);
        mImageReader.setOnImageAvailableListener(this, null);
        //初始化相机管理
        mCameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            if (mCameraManager == null) {
                return;
            }
            // openCamera is asynchronous: mStateCallback.onOpened gets the device later and starts
            // the preview. The id is the int as text, for example "0".
            mCameraManager.openCamera(mCameraId + "", mStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            showCameraErrorAlterDialog();
        }
    }

    /**
     * 拍照
     */
    public void takePicture() {
        Log.d(TAG, "takePicture");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCameraDevice == null) {
                return;
            }
            if (mCameraCaptureSession == null) {
                return;
            }
            try {
                // The still request targets only the ImageReader surface, so the JPEG arrives in
                // onImageAvailable; JPEG_ORIENTATION 0 leaves any turn to writeImageFile.
                CaptureRequest.Builder captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureRequestBuilder.addTarget(mImageReader.getSurface());
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, 0);
                CaptureRequest captureRequest = captureRequestBuilder.build();
                mCameraCaptureSession.capture(captureRequest, null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            if (mCamera != null) {
                // Only the JPEG callback is passed, which is this view's onPictureTaken.
                mCamera.takePicture(null, null, this);
            }
        }
    }


    /**
     * 开启相机预览
     */
    public void startPreview() {
        Log.d(TAG, "startPreview...");
        // Also stops here once onDetachedFromWindow has set mHolder to null.
        if (null == mHolder || !mHolder.getSurface().isValid()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCameraDevice == null) {
                return;
            }
            // Both present means a preview session already runs; changeCamera2 clears only the
            // session, which is enough to let a new session be built.
            if (mPreviewRequestBuilder != null && mCameraCaptureSession != null) {
                return;
            }
            try {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                mPreviewRequestBuilder.addTarget(mHolder.getSurface());
                // The session gets both outputs up front, because takePicture later sends its
                // still request to the reader within this same session.
                mCameraDevice.createCaptureSession(Arrays.asList(mHolder.getSurface(), mImageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                // The device may have been closed while the session was being set
                                // up, and then the session is not kept.
                                if (mCameraDevice == null) {
                                    return;
                                }
                                mCameraCaptureSession = session;
                                try {
                                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    CaptureRequest captureRequest = mPreviewRequestBuilder.build();
                                    // The repeating request keeps frames flowing to the preview
                                    // surface until the session is closed.
                                    mCameraCaptureSession.setRepeatingRequest(captureRequest, null, null);
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                                Log.d(TAG, "Camera2 onConfigureFailed");
                            }
                        }, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }
    }

    /**
     * 打开相机
     */
    private void openCamera1() {
        Log.d(TAG, "openCamera");
        // A camera that is already open is left as it is.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);
                //设置预览视图
                mCamera.setPreviewDisplay(mHolder);
                //初始化相机参数
                initCamera1Params();
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while opening, setting the display or starting the preview shows the
                // error dialog.
                showCameraErrorAlterDialog();
            }
        }
    }

    /**
     * 开启相机
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openCamera2() {
        initCamera2Params();
    }

    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "CameraDevice.StateCallback.onOpened");
            // The device has to be stored first, since startPreview returns early while
            // mCameraDevice is null.
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.d(TAG, "CameraDevice.StateCallback.onDisconnected");
            // Once cleared, takePicture and startPreview return early until a new device opens.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.d(TAG, "CameraDevice.StateCallback.onError");
            camera.close();
            mCameraDevice = null;
            showCameraErrorAlterDialog();
        }
    };

    /**
     * 改变前后摄像头
     */
    public void changeCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeCamera2();
        } else {
            changeCamera1();
        }
    }

    private void changeCamera1() {
        // Back switches to front and front to back; any other id does nothing. Only the
        // back-to-front case requires an open camera.
        if (mCamera != null && mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            //后置-》前置
            closeCamera1();
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            try {
                mCamera.setPreviewDisplay(mHolder);
                initCamera1Params();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            closeCamera1();
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            try {
                mCamera.setPreviewDisplay(mHolder);
                initCamera1Params();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCamera.startPreview();
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void changeCamera2() {
        try {
            // The old session goes with the old device, so that onOpened builds a new one.
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            // 1 becomes 0 and any other id becomes 1, so id 2 would switch to 1.
            mCameraId = mCameraId == 1 ? 0 : 1;
            // Reopens through mStateCallback, whose onOpened starts a new session that reuses the
            // existing ImageReader.
            mCameraManager.openCamera(mCameraId + "", mStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放相机资源
     */
    public void closeCamera1() {
        if (mCamera != null) {
            // Preview stops before release, and clearing mCamera lets openCamera1 open it again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 展示相机错误对话框
     */
    private void showCameraErrorAlterDialog() {
        // Created once and reused; the cancel listener is attached only when it is first created.
        if (null == mCameraErrorAlterDialog) {
            mCameraErrorAlterDialog = new CameraErrorAlterDialog(mContext);
            mCameraErrorAlterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(null!=mTakePictureListener){
                       // Cancelling the dialog asks the host, through the listener, to quit.
                       mTakePictureListener.quit();
                    }
                }
            });
        }
        mCameraErrorAlterDialog.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openCamera2();
        } else {
            openCamera1();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
        // mCamera is set only on the pre-Lollipop paths, so on Camera2 this does nothing and the
        // session keeps the preview.
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Camera2 teardown also closes the reader, so the next surfaceCreated builds a new
            // one sized to the current view.
            destroyCamera2();
        } else {
            destroyCamera1();
        }
    }


    private void destroyCamera1() {
        // The holder and this callback stay until the view is detached, so that surfaceCreated
        // opens the camera again when the surface comes back.
        closeCamera1();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHolder != null) {
            // Detaching removes the surface callback, and the null holder makes startPreview
            // return early.
            mHolder.removeCallback(this);
            mHolder = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void destroyCamera2() {
        // Closed in the order reader, session, device, and each field is cleared so the next open
        // starts fresh.
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * 设置预览时相机显示的方向
     */
    private int getDisplayOrientation() {
        //todo 需要考虑前后摄像头的方向问题
        if (mLandscapeOrientation) {
            // Only the landscape flag changes the result: 0 in landscape for either camera and 90
            // otherwise.
            switch (mCameraId) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    return 0;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    return 0;
            }
            return 0;
        }
        return 90;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.i(TAG, "onAutoFocus success");
        }
    }

    /**
     * 拍照回调
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d(TAG, "onPictureTaken");
        writeImageFile(data);
    }

    /**
     * for camera2.0
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onImageAvailable(ImageReader reader) {
        // With maxImages 1, closing the image after the write frees the slot for the next capture.
        Image image = reader.acquireNextImage();
        // A JPEG Image has a single plane holding the whole compressed file, so remaining() is its
        // length in bytes.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[byteBuffer.remaining()];
        byteBuffer.get(data);
        writeImageFile(data);
        image.close();
    }

    /**
     * 写入图片
     */
    private void writeImageFile(byte[] data) {
        if (TextUtils.isEmpty(CommonUtils.getSdcardPath())) {
            Log.d(TAG, "the Sdcard error");
            return;
        }
        if (data == null) {
            return;
        }
        Bitmap bitmap;
        // In landscape the bytes are only decoded with no watermark; in portrait addWaterMark
        // works on the raw bytes and returns the bitmap.
        if (mLandscapeOrientation) {
            bitmap = CommonUtils.getBitmapFromBytes(data);
        } else {
            bitmap = CommonUtils.addWaterMark(data, mWaterText);
        }

        //前置摄像头照片旋转
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Log.d(TAG, "cameraId=CAMERA_FACING_FRONT");
            // A front-camera picture is turned 180 degrees on Camera2 and 90 degrees on the old
            // API; back-camera pictures are left as they are.
            bitmap = CommonUtils.rotateBitmap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 180f : 90f, bitmap);
        }
        String path = CommonUtils.getSdcardPath() + PARENT_PATH + "/temp.jpg";
        File file = new File(path);
        FileOutputStream outputStream;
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
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed write this return skips the listener, so no path is reported.
            return;
        } finally {
            // The bitmap is recycled whether or not the write worked, once its bytes have been
            // produced.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        // Reached only when the picture was written.
        if (mTakePictureListener != null) {
            // The listener gets the same fixed path for every picture.
            mTakePictureListener.takenPicture(path);
        }
    }


    public void setTakePictureListener(OnTakePictureListener listener) {
        this.mTakePictureListener = listener;
    }

    /**
     * takenPicture follows a successful save; quit follows cancelling the camera error dialog.
     */
    public interface OnTakePictureListener {
        void takenPicture(String path);
        void quit();
    }
}
