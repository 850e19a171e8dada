/*
 * Robolectric tests of FlutterWebviewPlugin from both sides: Dart calls on the channel, and the
 * page calls the JsInterface that launch registers as "android". Setup launches a page, then takes
 * the WebView and its interface object for the tests. Calls from native code to Dart are recorded
 * in dartGot as "channel method".
 */
package com.mineria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.camerakit.CameraKitView;
import com.melnovex.take_picture_plugin.CaptureScreen;
import com.melnovex.take_picture_plugin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class FlutterWebviewPluginTest {
    private static final String CHANNEL = "flutter_webview_plugin";
    private final List<String> dartGot = new ArrayList<>();
    private HostActivity host;
    private WebView webView;
    private JsInterface page;

    @Before
    public void launchPage() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Records every native-to-Dart call, so the tests can check what the page sent.
        host.messenger().setDartListener((channel, call) -> dartGot.add(channel + " " + call.method));
        FlutterWebviewPlugin.registerWith(host);
        host.messenger().invokeMethod(CHANNEL, "launch", Collections.singletonMap("url", "https://h5.example/page"));
        // The tests expect the launched WebView as the content view's first child.
        webView = (WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://h5.example/page", shadowOf(webView).getLastLoadedUrl());
        page = (JsInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void pageReadsFlutterPreferences() throws Exception {
        // Before anything is stored, the session reads as an empty string.
        assertEquals("", page.getSession());
        // The keys carry the "flutter." prefix in the "FlutterSharedPreferences" file, as
        // Flutter's shared_preferences plugin stores them.
        host.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.key_device_id", "dev-7").putString("flutter.key_app_session", "sess-9")
                .putLong("flutter.key_user_id", 4200000000L).commit();
        assertEquals("dev-7", page.getDeviceId());
        assertEquals("sess-9", page.getSession());
        // 4200000000 is beyond int range, so the id has to be read as a long to come back whole.
        assertEquals("4200000000", page.getUserId());
        assertEquals(host.getPackageName(), page.getAppType());
        JSONObject report = new JSONObject(page.getReportInfo());
        assertEquals("dev-7", report.getString("deviceId"));
        assertEquals("2", report.getString("deviceType"));
    }

    @Test
    public void closePageTellsDartWhichClosesTheWebView() {
        // Dart hears of it only after the main looper idles; until Dart calls close, the view
        // stays.
        page.closePage();
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList(CHANNEL + " onClosePage"), dartGot);
        host.messenger().invokeMethod(CHANNEL, "close", null);
        // close has taken the WebView out of the activity.
        assertNull(webView.getParent());
        assertEquals("notImplemented", host.messenger().invokeMethod(CHANNEL, "reload", null).toString());
    }

    @Test
    public void recognizeIDCardHandsThePicturePathToTheCallback() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraKitView.putFrameBeforeLens(Bitmap.createBitmap(900, 1600, Bitmap.Config.ARGB_8888));
        // flag 1 picks the card's back overlay; "onIdCard" names the page function that gets the
        // path.
        page.recognizeIDCard("{\"flag\":1}", "onIdCard");
        CaptureScreen screen = new CaptureScreen(host);
        ImageView overlay = screen.activity.findViewById(R.id.camera_bg_image);
        assertEquals(R.mipmap.identity_card_back_bg, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        screen.take();
        screen.close(R.id.tv_commit);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JumaDriver_Platform/images/temp.jpg";
        // The result runs in the page as a javascript: URL calling the function with the quoted
        // path.
        String called = "javascript:onIdCard(" + JSONObject.quote(path) + ");;";
        assertEquals(called, shadowOf(webView).getLastLoadedUrl());

        // Unreadable params pick the front; with no callback nothing runs in the page.
        page.recognizeIDCard("front please", "");
        // Each CaptureScreen takes the next started intent, so this one is the second request.
        screen = new CaptureScreen(host);
        overlay = screen.activity.findViewById(R.id.camera_bg_image);
        assertEquals(R.mipmap.identity_card_bg, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        screen.take();
        screen.close(R.id.tv_commit);
        // With an empty callback nothing is loaded, so the last URL is still the first result.
        assertEquals(called, shadowOf(webView).getLastLoadedUrl());
    }
}
