/*
 * Robolectric tests of GCMHelper's push registration, using a SplashActivity as context and a
 * local WebApiStandIn whose /gcm endpoints keep registration IDs per gym. Registration and
 * unregistration are checked two ways: through the ID GCMHelper stores locally and through the
 * server's device set for gym "100". The stored ID is also expected to read as empty once
 * appVersion is overwritten with 2 or onServerExpirationTimeMs lies in the past.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.TestApp;
import com.weldaza.fma.views.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMHelperTest {
    private Activity activity;
    private WebApiStandIn api;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        api = TestApp.signInAgainstStandIn();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void registerThenUnregister() throws Exception {
        GCMHelper.registerDevice(activity, "client-1", false);
        TestApp.idleUntil(() -> !GCMHelper.getRegistrationId(activity).isEmpty());
        // The ID is read back from GCMHelper rather than fixed, because
        // GoogleCloudMessaging.register here returns the sender ID joined to a random UUID, a new
        // one on each call.
        assertTrue(api.getDevices("100").contains(GCMHelper.getRegistrationId(activity)));

        GCMHelper.unregisterDevice(activity);
        TestApp.idleUntil(() -> GCMHelper.getRegistrationId(activity).isEmpty());
        assertTrue(api.getDevices("100").isEmpty());
    }

    @Test
    public void notificationsOffRegistersOnlyWhenForced() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.preference_key_notification), false).commit();
        GCMHelper.registerDevice(activity, "client-1", false);
        // With notifications off there is no end state to wait on, so the main looper is idled,
        // 300 ms are allowed for other work, and the looper is idled again before checking that
        // nothing reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.getDevices("100").isEmpty());

        // Passing true is expected to register even though the notification preference is still
        // false.
        GCMHelper.registerDevice(activity, "client-1", true);
        TestApp.idleUntil(() -> api.getDevices("100").size() == 1);
    }

    @Test
    public void storedRegistrationLapsesWithExpiryOrNewVersion() {
        GCMHelper.setRegistrationId(activity, "reg-1");
        assertEquals("reg-1", GCMHelper.getRegistrationId(activity));

        // Writing straight into "FMAPref" changes the saved app version and expiry behind
        // GCMHelper, which should then treat the stored ID as lapsed.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        prefs.edit().putInt("appVersion", 2).commit();
        assertEquals("", GCMHelper.getRegistrationId(activity));

        GCMHelper.setRegistrationId(activity, "reg-1");
        // The current time minus 1 ms makes the expiry already past, so only this key differs
        // after reg-1 is stored again.
        prefs.edit().putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
        assertEquals("", GCMHelper.getRegistrationId(activity));
    }

    @Test
    public void notificationBubbleIsKept() {
        GCMHelper.setNotificationBubble(true);
        assertTrue(GCMHelper.getNotificationBubble());
    }
}
