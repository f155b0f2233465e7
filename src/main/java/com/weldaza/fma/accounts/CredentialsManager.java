package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in client's data, read from the stored sign-in preferences.
 */
public class CredentialsManager {
    /** The sign-in preference file, which GCMHelper also reads the gym id from. */
    public static final String PREFERENCES = "FitnessPref";

    private final SharedPreferences mPreferences;

    private CredentialsManager(Context context) {
        // The application context keeps an activity passed in from being held by this view.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A light view of the preferences, which Android itself keeps one copy of. */
    public static CredentialsManager getInstance(Context context) {
        // A new view on every call, so it always reads the values committed last.
        return new CredentialsManager(context);
    }

    public String getClientId() {
        // Null when no client is signed in.
        return mPreferences.getString("clientId", null);
    }

    public int getMasterLocationId() {
        // 0 when the value was never stored.
        return mPreferences.getInt("masterLocationId", 0);
    }

    public GymCredentials getGymCredentials() {
        // Unset values become empty strings, so the SOAP header gets empty elements rather than
        // the text "null".
        return new GymCredentials(mPreferences.getString("sourceName", ""),
                mPreferences.getString("sourcePassword", ""),
                mPreferences.getString("gymId", ""));
    }
}
