/*
 * Stand-in for CameraKit's CameraKitView (com.camerakit), a camera device's view, which no
 * registry serves. There is no camera here: captureImage hands over, as JPEG bytes, the frame last
 * put before the lens with putFrameBeforeLens, scaled down to stay within the megapixels set; with
 * no frame it hands over nothing. The lifecycle calls have no device to drive.
 */
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends View {
    private static Bitmap sFrame;
    private int mFacing;
    private float mImageMegaPixels;

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts frame before the lens of every CameraKitView; null takes it away. */
    public static void putFrameBeforeLens(Bitmap frame) {
        sFrame = frame;
    }

    public void setFacing(int facing) {
        mFacing = facing;
    }

    public int getFacing() {
        return mFacing;
    }

    public void setImageMegaPixels(float megaPixels) {
        mImageMegaPixels = megaPixels;
    }

    /**
     * The lifecycle calls do nothing in this stub, unlike CameraKit, where they start and stop the
     * camera.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void captureImage(ImageCallback callback) {
        Bitmap frame = sFrame;
        // With no frame the callback is never called, whereas CameraKit captures from the camera.
        if (frame == null) {
            return;
        }
        double pixels = (double) frame.getWidth() * frame.getHeight();
        double scale = mImageMegaPixels > 0 ? Math.min(1, Math.sqrt(mImageMegaPixels * 1e6 / pixels)) : 1;
        Bitmap image = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                Math.max(1, (int) (frame.getHeight() * scale)), true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        callback.onImage(this, jpeg.toByteArray());
    }

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }
}
