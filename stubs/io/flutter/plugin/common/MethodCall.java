/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): a method call on a
 * channel, its arguments a Map of names to values, or null.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument named key, or null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter's MethodCall also reads a key from a JSONObject; this stub throws
        // ClassCastException for one.
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("the arguments are no Map: " + arguments);
    }
}
