/*
 * Routes calls on the "app_util_plugin" channel to one AppUtilDelegate built for the host
 * activity. registerWith creates the delegate, subscribes it to activity results and installs this
 * handler. The handler passes each call and its Result on to the delegate method of the same name
 * and answers any other name itself.
 */
package com.melnovex.app_util_plugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** AppUtilPlugin */
public class AppUtilPlugin implements MethodChannel.MethodCallHandler {
  private final AppUtilDelegate mAppUtilDelegate;

  private AppUtilPlugin(AppUtilDelegate delegate) {
    mAppUtilDelegate = delegate;
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "app_util_plugin");
    AppUtilDelegate delegate = new AppUtilDelegate(registrar.activity());
    // The delegate, not this handler, receives activity results, so it is added here, before any
    // call can reach it.
    registrar.addActivityResultListener(delegate);
    channel.setMethodCallHandler(new AppUtilPlugin(delegate));
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if ("isNotificationEnable".equals(call.method)) {
      mAppUtilDelegate.isNotificationEnable(call, result);
    } else if ("backDesktop".equals(call.method)) {
      mAppUtilDelegate.backDesktop(call, result);
    } else {
      // Any other name, such as openSettings in the tests, gets notImplemented, which Flutter
      // raises on the Dart side as a missing plug-in error.
      result.notImplemented();
    }
  }
}
