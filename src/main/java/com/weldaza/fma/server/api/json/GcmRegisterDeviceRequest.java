package com.weldaza.fma.server.api.json;

import com.android.volley.Response;

/**
 * Registers the device's push registration ID for the gym and the client.
 */
public class GcmRegisterDeviceRequest extends GcmDeviceRequest {
    public GcmRegisterDeviceRequest(String gymId, String clientId, String registrationId,
                                    Response.Listener<Boolean> listener,
                                    Response.ErrorListener errorListener) {
        // The pairs give the JSON fields gymId, clientId and registrationId.
        super("/gcm/register", listener, errorListener,
                "gymId", gymId, "clientId", clientId, "registrationId", registrationId);
    }
}
