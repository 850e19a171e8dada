/*
 * Robolectric tests of TakePicturePlugin from Dart's side. Each test calls a method on the
 * channel, plays the capture screen it opens with CaptureScreen, and checks the reply and the
 * saved picture. Every capture returns the frame put before the lens in setup, unless a test puts
 * another.
 */
package com.melnovex.take_picture_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.camerakit.CameraKitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.Map;

import io.flutter.host.DartMessenger;
import io.flutter.host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class TakePicturePluginTest {
    private HostActivity host;

    @Before
    public void registerPlugin() {
        // Mounted storage gives the saved picture a real path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 1200x1600 dark frame: taller than wide, and dark enough that only the white mark
        // passes watermarkDrawn.
        Bitmap frame = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(30, 60, 120));
        CameraKitView.putFrameBeforeLens(frame);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TakePicturePlugin.registerWith(host);
    }

    /**
     * The reply fills in once the screen's result comes back; its text reads "success <value>" or
     * "notImplemented".
     */
    private DartMessenger.Reply call(String method, Map<String, Object> arguments) {
        return host.messenger().invokeMethod("take_picture_plugin", method, arguments);
    }

    /** Takes and commits on the screen that the call opened; returns the picture whose path Dart received. */
    private Bitmap takeAndCommit(DartMessenger.Reply reply, int overlay) throws Exception {
        CaptureScreen screen = new CaptureScreen(host);
        // 0 skips the overlay check, for screens where no overlay is expected.
        if (overlay != 0) {
            ImageView background = screen.activity.findViewById(R.id.camera_bg_image);
            assertEquals(overlay, shadowOf(background.getDrawable()).getCreatedFromResId());
        }
        screen.take();
        screen.close(R.id.tv_commit);
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JumaDriver_Platform/images/temp.jpg";
        // Dart only gets the path after commit, and it is the same fixed file each time.
        assertEquals("success " + expected, reply.toString());
        return BitmapFactory.decodeFile(expected);
    }

    @Test
    public void takePictureAnswersTheCroppedWatermarkedPicture() throws Exception {
        Bitmap picture = takeAndCommit(call("takePicture", Collections.singletonMap("waterText", "A1 2026-12-16")), 0);
        assertTrue("watermark drawn", CaptureScreen.watermarkDrawn(picture));
        // 1200x1600 is cropped to 900x1600, a ratio of about 1.78, which is 16/9 within 0.01.
        assertEquals(16f / 9f, picture.getHeight() / (float) picture.getWidth(), 0.01f);
    }

    @Test
    public void takeIDPictureIsLandscapeAndShownTurnedBack() throws Exception {
        // flag 0 picks the card's front overlay.
        DartMessenger.Reply reply = call("takeIDPicture", Collections.singletonMap("flag", 0));
        CaptureScreen screen = new CaptureScreen(host);
        ImageView background = screen.activity.findViewById(R.id.camera_bg_image);
        assertEquals(R.mipmap.identity_card_bg, shadowOf(background.getDrawable()).getCreatedFromResId());
        screen.take();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        // Shown taller than wide, yet saved wider than tall: the picture is turned for saving
        // only.
        assertTrue("shown upright", shown.getHeight() > shown.getWidth());
        screen.close(R.id.tv_commit);
        Bitmap picture = BitmapFactory.decodeFile((String) reply.value());
        assertTrue("saved turned", picture.getWidth() > picture.getHeight());
    }

    @Test
    public void takeDrivingLicensePicture() throws Exception {
        // The same flag 0 here picks this screen's own overlay, so each method maps flags to its
        // own images.
        Bitmap picture = takeAndCommit(call("takeDrivingLicensePicture", Collections.singletonMap("flag", 0)),
                R.mipmap.driving_license_bg);
        assertTrue(picture.getWidth() > picture.getHeight());
    }

    @Test
    public void takeDriverLicensePicture() throws Exception {
        // flag 1 picks the second-side overlay.
        Bitmap picture = takeAndCommit(call("takeDriverLicensePicture", Collections.singletonMap("flag", 1)),
                R.mipmap.driver_license_second_bg);
        assertTrue(picture.getWidth() > picture.getHeight());
    }

    @Test
    public void takeFacePictureStartsOnTheFrontCameraAndSwitches() throws Exception {
        DartMessenger.Reply reply = call("takeFacePicture", null);
        CaptureScreen screen = new CaptureScreen(host);
        CameraKitView camera = screen.activity.findViewById(R.id.camera);
        // The face screen starts on facing 1 and each tap toggles between 1 and 0.
        assertEquals(1, camera.getFacing());
        screen.click(R.id.ib_change_camera);
        assertEquals(0, camera.getFacing());
        screen.click(R.id.ib_change_camera);
        assertEquals(1, camera.getFacing());
        // A narrow 720x1600 frame, so the crop keeps the full width.
        CameraKitView.putFrameBeforeLens(Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888));
        screen.take();
        screen.close(R.id.tv_commit);
        Bitmap picture = BitmapFactory.decodeFile((String) reply.value());
        // 720 * 16 / 9 = 11520 / 9 = 1280 in integer arithmetic.
        assertEquals(720 * 16 / 9, picture.getHeight());
    }

    @Test
    public void retryGoesBackCancelAnswersNullAndOtherMethodsAreNotImplemented() throws Exception {
        DartMessenger.Reply reply = call("takePicture", Collections.singletonMap("waterText", "A1"));
        CaptureScreen screen = new CaptureScreen(host);
        screen.take();
        // Retry brings back the take button and hides commit, ready for another capture.
        screen.click(R.id.tv_retry);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.ib_take_picture).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.tv_commit).getVisibility());
        screen.close(R.id.tv_cancel);
        assertTrue(screen.activity.isFinishing());
        // Cancel finishes the screen, and Dart receives null rather than a path.
        assertEquals("success null", reply.toString());

        assertEquals("notImplemented", call("takeVideo", null).toString());
    }

    /** A screen that does its own setup, as a zero layout id allows. */
    public static class ScreenWithItsOwnSetup extends BaseCameraActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    @Test
    public void aZeroLayoutIdSkipsTheCameraViewSetup() {
        // Only create runs, and with layout 0 mCameraView stays null.
        assertNull(Robolectric.buildActivity(ScreenWithItsOwnSetup.class).create().get().mCameraView);
    }
}
