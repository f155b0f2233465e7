/*
 * Asks the app's server to drop the device's push registration for the gym.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.Response;

/**
 * Removes the device's push registration ID from the gym.
 */
public class GcmUnRegisterDeviceRequest extends GcmDeviceRequest {
    public GcmUnRegisterDeviceRequest(String gymId, String registrationId,
                                      Response.Listener<Boolean> listener,
                                      Response.ErrorListener errorListener) {
        // Unlike registering, no client id is sent, so the JSON body holds only gymId and
        // registrationId.
        super("/gcm/unregister", listener, errorListener,
                "gymId", gymId, "registrationId", registrationId);
    }
}
