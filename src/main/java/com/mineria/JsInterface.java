/*
 * Bridges a WebView page to the native app: the page calls these JavascriptInterface methods to
 * read identity values from the shared preferences file used by Flutter, to close the page, or to
 * start a camera capture. Calls that touch the WebView or the plugin channel are posted to the
 * main looper through the shared Handler. Camera results come back by running the page's named
 * callback as a javascript: URL.
 */
package com.mineria;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidH5 Js 交互
 */
public class JsInterface {

    Context mContext;
    private WebView mWebView;
    private SharedPreferences mPreferences;
    private Handler mHandler;

    private FlutterWebviewPlugin flutterWebviewPlugin;

    public JsInterface(Context context, WebView webview, FlutterWebviewPlugin flutterWebviewPlugin) {
        mContext = context;
        mWebView = webview;
        this.flutterWebviewPlugin = flutterWebviewPlugin;
        // Bound to the main looper so that posted work touching the WebView or the channel runs on
        // the UI thread, because WebView calls bridge methods on a background thread.
        mHandler = new Handler(Looper.getMainLooper());
        mPreferences = mContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call is queued, so scripts run in the order they were posted; nothing runs if the
     * WebView reference is null.
     */
    protected void execJavaScript(final String jsString) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWebView != null) {
                        // For example, jsString onResult("/a.jpg") is loaded as
                        // javascript:onResult("/a.jpg");
                        mWebView.loadUrl("javascript:" + jsString + ";");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 返回设备id js调用getDeviceId
     */
    @JavascriptInterface
    public String getDeviceId() {
        // Returns an empty string when the key is absent, so the page must treat "" as "no device
        // id".
        return mPreferences.getString("flutter.key_device_id", "");
    }

    /**
     * 返回session js调用getSession
     */
    @JavascriptInterface
    public String getSession() {
        return mPreferences.getString("flutter.key_app_session", "");
    }

    /**
     * 返回userId js调用getUserId
     */
    @JavascriptInterface
    public String getUserId() {
        // The stored value is read as a long and sent back as text, so a missing user id reaches
        // the page as "0".
        return String.valueOf(mPreferences.getLong("flutter.key_user_id", 0));
    }

    /**
     * 返回App类型 js调用getAppType
     */
    @JavascriptInterface
    public String getAppType() {
        // Kept only when there is no Context; otherwise the real package name replaces it.
        String appName = "com.example.driver.platform";
        if (mContext != null) {
            appName = mContext.getApplicationContext().getPackageName();
        }
        return appName;
    }

    /**
     * 关闭页面 js调用closePage
     */
    @JavascriptInterface
    public void closePage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sent through the plugin's static channel, so the Flutter side handles
                    // onClosePage itself.
                    FlutterWebviewPlugin.channel.invokeMethod("onClosePage", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取上报数据(deviceId/deviceType) js调用getReportInfo
     */
    @JavascriptInterface
    public String getReportInfo() {
        JSONObject map = new JSONObject();
        try {
            map.put("deviceId", getDeviceId());
            // The page always receives a two-key object, e.g. {"deviceId":"","deviceType":"2"}
            // when no id is stored.
            map.put("deviceType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.toString();
    }

    /**
     * 身份证识别 js调用recognizeIDCard
     */
    @JavascriptInterface
    public void recognizeIDCard(String params, String callback) {
        // The callback is the name of a JS function; it is called later, when the camera result
        // arrives, and only if a name was given.
        flutterWebviewPlugin.startCameraActivity(params, new TakePhotoCallBack() {
            @Override
            public void TakePhotoResult(String path) {
                Log.d("FlutterWebviewPlugin", "result = " + path);
                if (!TextUtils.isEmpty(callback)) {
                    // quote the result as a JS string literal so it cannot break out of the call
                    execJavaScript(callback + "(" + JSONObject.quote(String.valueOf(path)) + ");");
                }
            }
        });
    }

    interface TakePhotoCallBack {
        void TakePhotoResult(String path);
    }

}
