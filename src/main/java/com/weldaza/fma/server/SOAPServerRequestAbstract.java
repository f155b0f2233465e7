/*
 * Runs one SOAP call over Volley. The constructor fixes a POST to the server URL plus a service
 * path, and execute queues it. Volley then asks for the headers and the body, and hands the raw
 * answer to parseNetworkResponse on a worker thread. Subclasses supply the envelope, the
 * SOAPAction and the parser. The body is built from the stored gym credentials when the request is
 * sent. A parsed answer whose Status is not Success becomes an error, unless the caller turns that
 * off before queuing.
 */
package com.weldaza.fma.server;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A SOAP request to one service of the web API, queued on the app's RequestQueue. The answer is
 * parsed with {@link #getXmlParser()}; by default an answer whose Status is not Success reaches
 * the error listener.
 *
 * @param <P> the parameter that the SOAP message is built from
 * @param <T> the parsed answer
 */
public abstract class SOAPServerRequestAbstract<P, T extends BaseMindBodyResponse> extends Request<T> {
    private final P mDataParam;
    private final Response.Listener<T> mSuccessListener;
    private boolean mThrowExceptionIfNoSuccess = true;

    public SOAPServerRequestAbstract(String servicePath, P dataParam,
                                     Response.ErrorListener errorListener,
                                     Response.Listener<T> successListener) {
        // The server URL setting is read only here, so a later change to it affects only requests
        // built afterwards.
        super(Method.POST, Application.getInstance().getServerUrl() + servicePath, errorListener);
        mDataParam = dataParam;
        mSuccessListener = successListener;
        setShouldCache(false);
    }

    public void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        mThrowExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

    protected abstract String buildSoapMessage(GymCredentials credentials, P dataParam);

    protected abstract BaseMindBodyResponseParser<T> getXmlParser();

    protected abstract String getSoapAction();

    public void execute() {
        Application.getInstance().getRequestQueue().add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("SOAPAction", getSoapAction());
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Credentials are read when Volley asks for the body, not at construction, so they reflect
        // the preferences at send time.
        GymCredentials credentials = Application.getInstance().getCredentialsManager().getGymCredentials();
        return buildSoapMessage(credentials, mDataParam).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = getXmlParser().parse(new String(response.data, StandardCharsets.UTF_8));
            if (mThrowExceptionIfNoSuccess && !result.isSuccess()) {
                // For example, Status Error, ErrorCode 201 and Message Invalid reach the error
                // listener as a VolleyError whose message is "201: Invalid".
                return Response.error(new VolleyError(result.getErrorCode() + ": " + result.getMessage()));
            }
            return Response.success(result, null);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            // Malformed XML, a non-numeric ErrorCode and an unchecked exception from a subclass
            // parser all reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mSuccessListener.onResponse(response);
    }
}
