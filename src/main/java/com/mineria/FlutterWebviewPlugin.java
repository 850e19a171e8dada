/*
 * Lets Dart place a full-screen WebView over the host activity and remove it again, and lets the
 * page open the ID-card capture screen and get the saved picture's path. launch and close share
 * the single webView field. startCameraActivity stores the page's callback; onActivityResult,
 * reached through the registrar, hands it the path and clears it, so only one capture is pending
 * at a time.
 */
package com.mineria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnovex.take_picture_plugin.BaseCameraActivity;
import com.melnovex.take_picture_plugin.TakeIDPictureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Shows a web page over the Flutter activity, with JsInterface as its JavaScript interface
 * "android", and opens the ID-card screen for the page.
 */
public class FlutterWebviewPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {
    /** Not TakePictureDelegate's code: the host hands a result to the first listener that claims it. */
    private static final int REQUEST_CODE_RECOGNIZE_ID_CARD = 2;

    /**
     * Static and package-visible, so it outlives the plugin instance, and each registerWith
     * replaces it. The tests show the page's closePage reaching Dart as onClosePage on this
     * channel.
     */
    static MethodChannel channel;

    private final Activity activity;
    private WebView webView;
    /**
     * Set by startCameraActivity and cleared by onActivityResult. A second start before a result
     * replaces the first callback, which then never hears back.
     */
    private JsInterface.TakePhotoCallBack takePhotoCallBack;

    private FlutterWebviewPlugin(Activity activity) {
        this.activity = activity;
    }

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), "flutter_webview_plugin");
        FlutterWebviewPlugin plugin = new FlutterWebviewPlugin(registrar.activity());
        registrar.addActivityResultListener(plugin);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("launch".equals(call.method)) {
            launch(call.argument("url"));
            // Answers as soon as loading starts; loadUrl does not wait for the page.
            result.success(null);
        } else if ("close".equals(call.method)) {
            close();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void launch(String url) {
        // The view is built only once. Later launches reuse it and only load the new URL, so the
        // page keeps the same "android" object.
        if (webView == null) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsInterface(activity, webView, this), "android");
            // addContentView stacks the view over the existing content, filling the activity.
            activity.addContentView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
    }

    private void close() {
        // Nothing happens if no page is shown. The view leaves its parent before it is destroyed,
        // and the field is dropped so the next launch builds a fresh view.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Opens the ID-card screen; params is the page's JSON, whose "flag" picks the card's side as
     * takeIDPicture's flag does (absent or unreadable: 0).
     */
    public void startCameraActivity(String params, JsInterface.TakePhotoCallBack callBack) {
        int flag = 0;
        if (!TextUtils.isEmpty(params)) {
            try {
                // {"flag":1} gives 1. A missing key gives 0, and text that is not JSON throws, so
                // flag stays 0; the tests use "front please" for this case.
                flag = new JSONObject(params).optInt("flag", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored before the screen starts, so the result can only find the callback of this
        // request.
        takePhotoCallBack = callBack;
        Intent intent = new Intent(activity, TakeIDPictureActivity.class);
        intent.putExtra(TakeIDPictureActivity.PICTURE_TYPE, TakeIDPictureActivity.TYPE_ID);
        // The page's flag becomes the overlay extra; the tests show 1 choosing the card's back
        // overlay and 0 its front.
        intent.putExtra(TakeIDPictureActivity.CAMERA_BACKGROUND_DRAWABLE, flag);
        activity.startActivityForResult(intent, REQUEST_CODE_RECOGNIZE_ID_CARD);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECOGNIZE_ID_CARD) {
            // false leaves other request codes to the other listeners, which the host tries in
            // turn.
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && takePhotoCallBack != null) {
            takePhotoCallBack.TakePhotoResult(data.getStringExtra(BaseCameraActivity.KEY_PICTURE_PATH));
        }
        // Cleared also on cancel or missing data, so a later result can never reach an old
        // callback.
        takePhotoCallBack = null;
        return true;
    }
}
