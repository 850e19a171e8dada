/*
 * Registers the take_picture_plugin method channel and maps each method name to a delegate call
 * that opens a camera screen; the picture path returns later through the delegate's activity
 * result listener. The delegate sits in a static field set during registration, so calls before it
 * are dropped and a later registration replaces it.
 */
package com.melnovex.take_picture_plugin;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** TakePicturePlugin */
public class TakePicturePlugin implements MethodChannel.MethodCallHandler {
  private static final String TAG = "TakePicturePlugin";
  /**
   * Static so the handler instance made in registerWith reaches the delegate created there.
   */
  private static TakePictureDelegate mTakePictureDelegate;

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "take_picture_plugin");
    mTakePictureDelegate = new TakePictureDelegate(registrar.activity());
    // Without this listener the screens' results would never reach the delegate or the Dart
    // caller.
    registrar.addActivityResultListener(mTakePictureDelegate);
    channel.setMethodCallHandler(new TakePicturePlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (mTakePictureDelegate == null) {
      // Returns without answering result, so the Dart call never completes.
      return;
    }
    if (call.method.equals("takePicture")) {
      Log.d(TAG,"waterText=" + call.argument("waterText"));
      mTakePictureDelegate.startTakePictureActivity(call.argument("waterText"));
    } else if ("takeIDPicture".equals(call.method)) {
      // flag is unboxed to int, so it must arrive as an integer.
      mTakePictureDelegate.startTakeIDPictureActivity(call.argument("flag"));
    } else if ("takeDriverLicensePicture".equals(call.method)) {
      mTakePictureDelegate.startTakeDriverLicensePictureActivity(call.argument("flag"));
    } else if ("takeDrivingLicensePicture".equals(call.method)) {
      mTakePictureDelegate.startTakeDrivingLicensePictureActivity(call.argument("flag"));
    } else if ("takeFacePicture".equals(call.method)) {
      mTakePictureDelegate.startTakeFacePictureActivity();
    } else {
      // Unknown names are answered at once and never reach initParams.
      result.notImplemented();
      return;
    }
    // Stored after the screen is started, and only for a known method, so that an unknown one
    // leaves the pending Result alone. The screen's result arrives later on this thread.
    mTakePictureDelegate.initParams(result);
  }
}
