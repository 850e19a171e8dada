/*
 * Answers two Flutter method-channel calls against the host activity: whether notifications are
 * enabled for the app, and sending the activity's task to the back. Each call replies at once with
 * a boolean through the given result.
 */
package com.melnovex.app_util_plugin;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class AppUtilDelegate implements PluginRegistry.ActivityResultListener {

    private final Activity mActivity;
    private MethodChannel.Result pendingResult;
    private MethodCall methodCall;

    public AppUtilDelegate(Activity activity) {
        this.mActivity = activity;
    }

    public void isNotificationEnable(MethodCall methodCall, MethodChannel.Result result) {
        this.methodCall = methodCall;
        this.pendingResult = result;
        pendingResult.success(NotificationManagerCompat.from(this.mActivity).areNotificationsEnabled());
    }


    public void backDesktop(MethodCall methodCall, MethodChannel.Result result) {
        this.methodCall = methodCall;
        this.pendingResult = result;

        // moveTaskToBack(false) moves the task only when this activity is the root of its task,
        // and its boolean says whether it moved.
        pendingResult.success(mActivity.moveTaskToBack(false));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
