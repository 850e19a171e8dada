/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): the messenger
 * that carries a channel's traffic between Dart and the plug-ins. Here it carries method calls as
 * they are, with no codec; io.flutter.host.DartMessenger is the host's side of it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the plug-in's handler of the calls that Dart makes on channel; null clears it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the plug-in's side of channel to Dart. */
    void send(String channel, MethodCall call);
}
