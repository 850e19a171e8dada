/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): the host's end of
 * the messenger, which plays Dart. invokeMethod delivers a call to the handler that a plug-in set
 * on the channel's name, and what a plug-in sends to Dart goes to the DartListener.
 */
package io.flutter.host;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartMessenger implements BinaryMessenger {

    /** Dart's side of the calls that plug-ins make. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dartListener != null) {
            dartListener.onMethodCall(channel, call);
        }
    }

    /** Dart calls method on channel; the Reply is the future that the plug-in answers. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.error("MissingPluginException", "no handler on channel " + channel, null);
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What Dart got for one call, if anything yet. */
    public static class Reply implements MethodChannel.Result {
        private String answer;
        private Object value;

        public boolean isAnswered() {
            return answer != null;
        }

        /** The value of a success, else null. */
        public Object value() {
            return value;
        }

        @Override
        public void success(Object result) {
            answer = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // errorDetails is dropped here, while Flutter passes it on to Dart's PlatformException
            // as its details.
            answer = "error " + errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            answer = "notImplemented";
        }

        @Override
        public String toString() {
            return answer == null ? "no answer" : "success".equals(answer) ? "success " + value : answer;
        }
    }
}
