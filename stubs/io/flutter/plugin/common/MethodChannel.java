/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): a named channel of
 * method calls between Dart and a plug-in, over a BinaryMessenger.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Calls method on the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments) {
        // Flutter encodes the call with the channel's codec; here the MethodCall object itself is
        // passed.
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Dart's answer to one call: exactly one of these is called, at most once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
