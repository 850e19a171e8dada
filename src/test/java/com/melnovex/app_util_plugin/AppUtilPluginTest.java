/*
 * Robolectric tests that drive AppUtilPlugin through the host's messenger, as Dart would, and
 * compare the text of each reply. The system state each answer depends on is set on Robolectric
 * shadows before the call.
 */
package com.melnovex.app_util_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.host.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUtilPluginTest {
    private HostActivity host;

    @Before
    public void registerPlugin() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AppUtilPlugin.registerWith(host);
    }

    private String call(String method) {
        // A reply reads "success <value>" for a result, or "notImplemented". No arguments are
        // sent, since the expected answers depend only on system state.
        return host.messenger().invokeMethod("app_util_plugin", method, null).toString();
    }

    @Test
    public void isNotificationEnableAnswersTheSystemSetting() {
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same call must follow the setting both ways, so the answer cannot be fixed.
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals("success true", call("isNotificationEnable"));
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals("success false", call("isNotificationEnable"));
    }

    @Test
    public void backDesktopMovesTheTaskOnlyFromItsRoot() {
        // Not the task's root: the answer is false. Only as root is it true, with the task moved
        // to the back.
        shadowOf(host).setIsTaskRoot(false);
        assertEquals("success false", call("backDesktop"));
        shadowOf(host).setIsTaskRoot(true);
        assertEquals("success true", call("backDesktop"));
        assertTrue(shadowOf(host).isTaskMovedToBack());
    }

    @Test
    public void otherMethodIsNotImplemented() {
        assertEquals("notImplemented", call("openSettings"));
    }
}
