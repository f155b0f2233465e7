/*
 * Posts a flat JSON object to a path on the app's server and reports the server's plain-text true
 * or false answer. Subclasses pass name-value pairs, and the body is serialised once in the
 * constructor, sent without caching and answered through the listener.
 */
package com.weldaza.fma.server.api.json;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request about a device's push registration to the app's server, which answers true or
 * false.
 */
public abstract class GcmDeviceRequest extends Request<Boolean> {
    private final String mBody;
    private final Response.Listener<Boolean> mListener;

    /**
     * @param fields the JSON body's names and values, in turn
     */
    protected GcmDeviceRequest(String path, Response.Listener<Boolean> listener,
                               Response.ErrorListener errorListener, String... fields) {
        super(Method.POST, Application.getInstance().getServerUrl() + path, errorListener);
        Map<String, String> body = new HashMap<>();
        // Fields go in pairs, so ("gymId", "100", "clientId", "c") gives two entries. An odd count
        // reads past the array's end and throws, and a repeated name keeps its last value.
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        mBody = new JSONObject(body).toString();
        mListener = listener;
        setShouldCache(false);
    }

    public void execute() {
        Application.getInstance().getRequestQueue().add(this);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        // After trimming, Boolean.valueOf gives true only for "true" in any case. Any other text,
        // even an empty one, gives false rather than an error.
        return Response.success(Boolean.valueOf(new String(response.data, StandardCharsets.UTF_8).trim()), null);
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }
}
