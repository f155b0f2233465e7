/*
 * Signs one visit in. The visit id becomes the request parameter, and the builder writes an
 * UpdateClientVisits envelope with SignedIn set to true. The shared parser then returns the visits
 * as the server now holds them.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.UpdateClientVisitsResponseParser;

/**
 * SOAP request that signs a visit in through the 0_5 ClientService.
 */
public class AsyncUpdateClientVisitsRequest extends SOAPServerRequestAbstract<Long, UpdateClientVisitsResponse> {

    public AsyncUpdateClientVisitsRequest(long visitId,
                                          Response.ErrorListener errorListener,
                                          Response.Listener<UpdateClientVisitsResponse> successListener) {
        // The path is appended to the server URL setting, and the id is boxed to Long for the base
        // class.
        super("/0_5/ClientService.asmx", visitId, errorListener, successListener);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, Long visitId) {
        return SoapMessageBuilder.buildUpdateClientVisitsSoapMessage(credentials, visitId);
    }

    @Override
    protected BaseMindBodyResponseParser<UpdateClientVisitsResponse> getXmlParser() {
        return UpdateClientVisitsResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // The action must name the same operation as the envelope's body element,
        // UpdateClientVisits in the 0_5 namespace.
        return "http://clients.mindbodyonline.com/api/0_5/UpdateClientVisits";
    }
}
