package com.weldaza.fma;

import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.accounts.CredentialsManager;

import timber.log.Timber;

/**
 * The app's start: Android creates it from the manifest before any receiver or activity runs.
 */
public class Application extends android.app.Application {
    /**
     * Matches the application id, so anything that builds explicit names from it must change with
     * the manifest.
     */
    public static final String PACKAGE_NAME = "com.weldaza.fma";

    private static Application sInstance;

    /** The one queue that all of the app's server requests share. */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate. getInstance returns null before this, so no request may be built
        // earlier.
        sInstance = this;
        Timber.plant(new Timber.DebugTree());
        // getRequestQueue returns null until this line has run.
        mRequestQueue = Volley.newRequestQueue(this);
    }

    public static Application getInstance() {
        return sInstance;
    }

    public CredentialsManager getCredentialsManager() {
        return CredentialsManager.getInstance(this);
    }

    /** The web API's base URL: a setting, with the resource's value as default. */
    public String getServerUrl() {
        // Read again on each call. A changed URL reaches only requests built afterwards, because a
        // request fixes its URL when it is constructed.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.preference_key_server_url), getString(R.string.server_url));
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
