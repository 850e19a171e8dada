/*
 * Stand-in for Flutter's embedding (the host program, which no registry serves): the host's
 * activity. It is the Registrar that it hands to each plug-in, and passes its activity results to
 * the listeners added, stopping at the first that returns true.
 */
package io.flutter.host;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.PluginRegistry;

public class HostActivity extends Activity implements PluginRegistry.Registrar {
    private final DartMessenger messenger = new DartMessenger();
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public DartMessenger messenger() {
        return messenger;
    }

    @Override
    public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginRegistry.ActivityResultListener listener : resultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
