/*
 * Gets a GCM registration ID on a background thread. Then, on the main thread, it sends that ID
 * with the stored gym id and the given client id to the app's server. The ID is stored locally
 * through GCMHelper only after the server answers.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.server.api.json.GcmRegisterDeviceRequest;

import java.io.IOException;

import timber.log.Timber;

/**
 * Gets a registration ID from GCM, registers it with the app's server for the gym and the client,
 * and stores it once the server has it.
 */
public class RegisterBackgroundTask extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final String mClientId;

    public RegisterBackgroundTask(Context context, String clientId) {
        // The application context is kept, so the task holds no activity while it runs.
        mContext = context.getApplicationContext();
        mClientId = clientId;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // register blocks on network I/O, which is why it runs in doInBackground.
            return GoogleCloudMessaging.getInstance(mContext).register(mContext.getString(R.string.gcm_sender_id));
        } catch (IOException e) {
            Timber.e(e, "GCM registration failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String registrationId) {
        // A null ID means registration failed, so the server is not contacted.
        if (registrationId == null) {
            return;
        }
        String gymId = Application.getInstance().getCredentialsManager().getGymCredentials().getSiteId();
        new GcmRegisterDeviceRequest(gymId, mClientId, registrationId, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Timber.d("Server registration complete: %1$s", response);
                // The ID is stored on any server answer, true or false; on an error response
                // nothing is stored.
                GCMHelper.setRegistrationId(mContext, registrationId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("Server registration fail: %1$s", error.getMessage());
            }
        }).execute();
    }
}
