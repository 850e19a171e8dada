/*
 * Test helper that plays the person on a capture screen started by a plug-in. It builds the screen
 * from the host's last intent for a result, taps its buttons, waits for the taken picture, and
 * hands the screen's result back to the host, so the plug-in's result listener answers Dart.
 * watermarkDrawn checks a picture for the white text mark.
 */
package com.melnovex.take_picture_plugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.host.HostActivity;

/** Plays the person on the capture screen that a plug-in started from the host activity. */
public class CaptureScreen {
    public final BaseCameraActivity activity;
    private final HostActivity host;
    private final ShadowActivity.IntentForResult started;

    /** Builds the screen from the intent that the host was last asked to start for a result. */
    public CaptureScreen(HostActivity host) throws ClassNotFoundException {
        this.host = host;
        // Takes the intent off Robolectric's queue, so each new CaptureScreen needs a new start.
        started = shadowOf(host).getNextStartedActivityForResult();
        // The class comes from the intent's component; asSubclass throws if it is not a
        // BaseCameraActivity.
        Class<? extends BaseCameraActivity> screen = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(BaseCameraActivity.class);
        activity = Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Whether light text stands in the bottom left of a picture of a dark frame. */
    public static boolean watermarkDrawn(Bitmap picture) {
        // Scans the bottom tenth and the left half; for a 640x480 picture, rows 432 to 479 and
        // columns 0 to 319.
        for (int y = picture.getHeight() * 9 / 10; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth() / 2; x++) {
                // High red and high blue mean near-white, which the dark test frames never reach.
                if (Color.red(picture.getPixel(x, y)) > 200 && Color.blue(picture.getPixel(x, y)) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps take and waits until the saved picture is shown. */
    public void take() throws InterruptedException {
        click(R.id.ib_take_picture);
        View commit = activity.findViewById(R.id.tv_commit);
        // Polls up to 500 times, 10 ms apart, about 5 seconds. Sleeping lets background work
        // finish, and idling runs the UI updates it posts. A timeout does not fail here; the later
        // assertions do.
        for (int i = 0; i < 500 && commit.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Taps commit, or cancel, and hands the screen's result back to the host as the system does. */
    public void close(int id) {
        click(id);
        ShadowActivity screen = shadowOf(activity);
        // Replying with the started intent keeps its request code, so the host routes the result
        // to the listener that asked for it.
        shadowOf(host).receiveResult(started.intent, screen.getResultCode(), screen.getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
