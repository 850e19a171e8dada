/*
 * Robolectric tests of CameraSurfaceView, driven through its surface callbacks and its capture and
 * switch calls, with a listener that records what the view reports. Custom shadows supply what
 * Robolectric lacks or force failures: a valid surface, camera2 callbacks on the calling looper,
 * an old-API front camera that rejects parameters, and a camera manager whose open fails. Tests
 * call surfaceCreated themselves and then idle the main looper, so posted camera callbacks run
 * before the next step.
 */
package com.melnovex.take_picture_plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraSurfaceViewTest {
    /**
     * Listener reports in order: saved paths, and "quit".
     */
    private final List<String> told = new ArrayList<>();
    private CameraSurfaceView view;

    @Before
    public void showView() {
        // Mounted storage makes CommonUtils.getSdcardPath return a real directory for the saved
        // picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the camera2 manager a camera "0" to open.
        shadowOf(activity.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        view = new CameraSurfaceView(activity);
        activity.setContentView(view);
        shadowOf(getMainLooper()).idle();
        // Set after the view is shown; every test reads told only after this.
        view.setTakePictureListener(new CameraSurfaceView.OnTakePictureListener() {
            @Override
            public void takenPicture(String path) {
                told.add(path);
            }

            @Override
            public void quit() {
                told.add("quit");
            }
        });
    }

    @Test
    @Config(shadows = {SurfaceViewWithSurface.class, CameraDeviceOnCallerLooper.class})
    public void pictureTheCameraDeliversIsWatermarkedSavedAndReported() throws Exception {
        // The mark must be set before the capture that uses it.
        view.setWaterText("A1 2026-12-16");
        // Robolectric never creates the surface, so the test does; idling then runs the open and
        // session callbacks queued on the main looper.
        view.surfaceCreated(view.getHolder());
        shadowOf(getMainLooper()).idle();
        view.takePicture();

        // The camera plays its part: the still capture arrives as JPEG bytes in the image reader.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A dark frame, red 30 and blue 120, stays below watermarkDrawn's 200 threshold, so only
        // the white text can pass that check.
        frame.eraseColor(Color.rgb(30, 60, 120));
        // ImageReader, Image and Plane are mocked in a chain: one image with one plane, whose
        // buffer holds the JPEG bytes.
        ImageReader reader = mock(ImageReader.class);
        Image image = mock(Image.class);
        Image.Plane plane = mock(Image.Plane.class);
        when(reader.acquireNextImage()).thenReturn(image);
        when(image.getPlanes()).thenReturn(new Image.Plane[] {plane});
        when(plane.getBuffer()).thenReturn(ByteBuffer.wrap(CommonUtils.bitmap2Bytes(frame)));
        // Called directly, as the reader's listener would be when the capture lands.
        view.onImageAvailable(reader);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JumaDriver_Platform/images/temp.jpg";
        // Exactly one report, carrying the saved path: no quit, and no second save.
        assertEquals(Collections.singletonList(path), told);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The width stays 640, so the picture is saved at the frame's own width.
        assertEquals(640, saved.getWidth());
        assertTrue("watermark drawn", CaptureScreen.watermarkDrawn(saved));
    }

    @Test
    @Config(shadows = {SurfaceViewWithSurface.class, CameraDeviceOnCallerLooper.class})
    public void changeCameraPreviewsOnTheOtherCamera() {
        // A second camera "1" to switch to. previewed is static and outlives each test, so it is
        // cleared first.
        shadowOf(view.getContext().getSystemService(CameraManager.class))
                .addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraDeviceOnCallerLooper.previewed.clear();
        view.surfaceCreated(view.getHolder());
        shadowOf(getMainLooper()).idle();
        view.changeCamera();
        shadowOf(getMainLooper()).idle();
        // A session first on camera 0, then on camera 1 after the switch.
        assertEquals(Arrays.asList("0", "1"), CameraDeviceOnCallerLooper.previewed);
    }

    @Test
    @Config(shadows = FrontCameraRefusingParameters.class)
    public void oldCameraApiReopensWhenTheSurfaceComesBackAndSwitchesToAFrontCameraThatRefusesParameters() {
        // Forcing the SDK level to KITKAT sends the view down its android.hardware.Camera path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        // Created then destroyed, as when the app goes to the background.
        view.surfaceDestroyed(holder);
        // The app comes back to the front: the system creates the surface again for the holder's callbacks.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        view.changeCamera();
        // Front is the last camera opened, even though its setParameters throws, so the switch
        // outlasts the rejected parameters.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @Config(shadows = BusyCameraManager.class)
    public void cameraThatCannotOpenShowsTheDialogWhoseCancelQuits() {
        view.surfaceCreated(view.getHolder());
        // BusyCameraManager makes the open throw, and the view answers with the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog.cancel posts its cancel message to the main looper, so the quit report only
        // appears after idling.
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("quit"), told);
    }

    /** The system's valid surface of a shown SurfaceView, which Robolectric's holder lacks. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow, returned on every getHolder call, so the view and the test see
         * the same surface and callbacks.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = mock(Surface.class);

            {
                // A valid surface, as a shown SurfaceView would have.
                when(surface.isValid()).thenReturn(true);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Robolectric's camera, but taking a null handler as the system does: the caller's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class CameraDeviceOnCallerLooper extends ShadowCameraDeviceImpl {
        /** The ids of the cameras that a session was made on. */
        static final List<String> previewed = new ArrayList<>();
        @RealObject
        private CameraDevice device;

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            // Recorded before the session is made, so a session that then fails still counts.
            previewed.add(device.getId());
            // A null handler is replaced with one on the current looper, so the session callbacks
            // run when the test idles that looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A front camera that refuses the back camera's focus mode and picture size, as many do. */
    @Implements(Camera.class)
    public static class FrontCameraRefusingParameters extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // getLastOpenedCameraId is ShadowCamera's static record of the last open, so this
            // throws only while the front camera is open.
            if (getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /** A camera that another app holds: opening it fails as the system's does. */
    @Implements(CameraManager.class)
    public static class BusyCameraManager extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // CAMERA_IN_USE is the reason code the system uses for a camera that another client
            // holds.
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }
}
