/*
 * Runs one plug-in call on the JVM, with Robolectric building the host activity and its messenger
 * playing Dart. The JSON arguments become a Map, and the call is offered channel by channel until
 * a plug-in answers with anything but notImplemented. Calls that the plug-ins send back to Dart
 * are printed as they come. The capture screen is driven only when the call started an activity
 * for a result, and Dart's answer is printed last, after that screen has closed.
 */
package example;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.camerakit.CameraKitView;
import com.melnovex.app_util_plugin.AppUtilPlugin;
import com.melnovex.take_picture_plugin.CaptureScreen;
import com.melnovex.take_picture_plugin.R;
import com.melnovex.take_picture_plugin.TakePicturePlugin;
import com.mineria.FlutterWebviewPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.flutter.host.DartMessenger;
import io.flutter.host.HostActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example, no test: a Flutter app's host under Robolectric. It registers the three plug-ins,
 * sends the Dart call named by -Dcall with the JSON object -Dargs, and prints what Dart receives.
 * Where the call opens a capture screen, it puts the picture -Dframe before the camera, taps take
 * and commit, and hands the screen's result back as the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Order matters: a method that several plug-ins know goes to the first channel listed.
     */
    private static final String[] CHANNELS = {"take_picture_plugin", "app_util_plugin", "flutter_webview_plugin"};

    /** What a Flutter app's generated plug-in registrant does. */
    private static void registerPlugins(HostActivity host) {
        TakePicturePlugin.registerWith(host);
        AppUtilPlugin.registerWith(host);
        FlutterWebviewPlugin.registerWith(host);
    }

    @Test
    public void run() throws Exception {
        String method = System.getProperty("call", "isNotificationEnable");
        JSONObject json = new JSONObject(System.getProperty("args", "{}"));
        Map<String, Object> arguments = new HashMap<>();
        // Only top-level keys are copied, so {"n":1,"o":{}} gives n=1 and an o whose value is
        // still a JSONObject.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            arguments.put(key, json.get(key));
        }
        String frame = System.getProperty("frame");
        if (frame != null) {
            // BitmapFactory.decodeFile gives null for a file it cannot read, which takes any frame
            // away, so a capture then hands over no picture.
            CameraKitView.putFrameBeforeLens(BitmapFactory.decodeFile(frame));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        registerPlugins(host);
        host.messenger().setDartListener((channel, call) ->
                System.out.println("Dart received " + call.method + " " + call.arguments + " on " + channel));
        // The call goes to the first plug-in that knows it.
        DartMessenger.Reply reply = null;
        for (String channel : CHANNELS) {
            reply = host.messenger().invokeMethod(channel, method, arguments);
            // A plug-in that answers later leaves the reply at "no answer", and a channel without
            // a handler answers with a MissingPluginException error; both stop the loop just as a
            // real answer does.
            if (!"notImplemented".equals(reply.toString())) {
                System.out.println("Dart called " + method + " " + arguments + " on " + channel);
                break;
            }
        }
        // Robolectric records activities started for a result without running them, and peeking
        // leaves the intent in place.
        if (shadowOf(host).peekNextStartedActivityForResult() != null) {
            CaptureScreen screen = new CaptureScreen(host);
            System.out.println("The person takes and commits on " + screen.activity.getClass().getSimpleName());
            screen.take();
            screen.close(R.id.tv_commit);
        }
        System.out.println("Dart's answer: " + reply);
    }
}
