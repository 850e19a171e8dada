/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): what the host
 * hands a plug-in when it registers it. io.flutter.host.HostActivity is the host's side of it.
 */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {

    /**
     * Flutter's Registrar has more, such as context() and permission-result listeners.
     */
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    /** Told of the host activity's results; returns true when it has handled the result. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
