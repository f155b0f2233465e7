package com.weldaza.fma.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.server.api.json.GcmUnRegisterDeviceRequest;

import java.sql.Timestamp;

import timber.log.Timber;

/**
 * Helper class to do GCM Registration operations
 */
public class GCMHelper {
    /**
     *  Preference key for Google Cloud Messaging registration ID.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Constant string used in the Notification Intent (for receivers, etc).
     */
    public static final String EXTRA_MESSAGE = "com.weldaza.fma.GCM.EXTRA_MESSAGE";

    /** 7 days. */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 604800000;

    /** Preference key name for whether we should show the notification "bubble". */
    public static final String CONFIG_NOTIFICATION_BUBBLE = "GCMHelper.CONFIG_NOTIFICATION_BUBBLE";

    /* Private shared preferences keys. */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    /**
     * Sets the default preference values without overwriting existing ones, then registers in the
     * background if allowed.
     */
    public static void registerDevice(final Activity context, String clientID, boolean forced) {
        // Set the initial values for the preferences (but don't override other values already set)
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);

        // Check to see if the user has indicated they want to be notified. If they have not and
        // the registration is not forced, then do not register.
        final SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are loaded first so this reads the value from the settings XML when the user
        // never changed it; false applies only if that key has no default.
        final boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), false);
        Timber.d("RegisterDevice: [ %1$s : %2$s, %3$s, notificationEnabled=%4$s ]", context.getClass().getSimpleName(), clientID, String.valueOf(forced), String.valueOf(isNotificationEnabled));

        // Registration runs when either the user enabled notifications or the caller forces it;
        // forcing ignores the preference.
        if (isNotificationEnabled || forced) {
            registerBackground(context, clientID);
        }
    }

    public static void unregisterDevice(Context context) {
        // Set the initial values for the preferences (but don't override other values already set)
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);

        // Check to see if the user has indicated they want to be notified.
        final SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), false);
        final String deviceRegistrationId = getRegistrationId(context);

        // Unregistration only runs when notifications are enabled and a current, unexpired ID
        // exists; otherwise nothing is sent to the server.
        if (isNotificationEnabled && !StringUtil.isEmpty(deviceRegistrationId)) {
            // The gym ID is read from a separate preference file from the one holding the
            // registration ID; an unset value is sent as an empty string.
            SharedPreferences sharedPreferences = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
            final String gymId = sharedPreferences.getString("gymId", "");

            GcmUnRegisterDeviceRequest req = new GcmUnRegisterDeviceRequest(gymId, deviceRegistrationId, new Response.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    AnalyticsManager.getInstance().trackEvent("UserUnRegisteredOnGCM");
                    Timber.d("Server unregistration complete: %1$s", response);

                    // Clearing also rewrites the version and a fresh expiry, but getRegistrationId
                    // returns empty for an empty ID before checking either.
                    setRegistrationId(context, "");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the stored registration ID is kept, so a later call can try
                    // again.
                    Timber.d("Server unregistration fail: %1$s", error.getMessage());
                }
            });
            req.execute();
        }
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: %1$s", e);
        }
    }

    /**
     * Checks if the registration id stored in preferences has already exceeded expiration fields.
     * @return True if the registration on the server is expired.
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);

        // checks if the information is stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // With no stored expiry the default of -1 is always in the past, so a missing entry counts
        // as expired.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // Registration data lives in its own private file, apart from the default preferences that
        // hold the user settings.
        return context.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private static void registerBackground(final Context context, String clientID) {
        // Runs off the calling thread; the three nulls are the unused task arguments.
        new RegisterBackgroundTask(context, clientID).execute(null, null, null);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Timber.d("Registration not found.");
            return "";
        }
        // check if app was updated or the registration expired
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A registration saved under another version code, or one with no stored version
        // (Integer.MIN_VALUE default), is treated as absent and the caller must register again.
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Timber.v("App version changed or registration expired.");
            return "";
        }

        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     * @param context application's context.
     * @param regId registration ID
     */
    static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Timber.d("Saving regId on app version %1$s", appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        // Every save restarts the seven-day window, e.g. saving at time T expires at T + 604800000
        // ms.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        Timber.d("Setting registration expiry time to %1$s",  new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        editor.apply();
    }

    /**
     * Set whether notifications bubbles should display.
     * @param show true if bubbles should display, false otherwise
     */
    public static void setNotificationBubble(boolean show) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        final SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(CONFIG_NOTIFICATION_BUBBLE, show);
        editor.apply();
    }

    /**
     * Get preferences for if notification bubbles should display.
     * @return true if the preference is set, false otherwise
     */
    public static boolean getNotificationBubble() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(GCMHelper.CONFIG_NOTIFICATION_BUBBLE, false);
    }

    /**
     * Dismisses any notifications associated with this app.
     */
    public static void dismissNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted under the app_name resource ID is cancelled; notifications
        // under other IDs stay.
        notificationManager.cancel(R.string.app_name);
    }
}
