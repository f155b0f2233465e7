/*
 * Turns an UpdateClientVisits answer into Visit objects, one for each Visit element, in document
 * order.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class UpdateClientVisitsResponseParser extends BaseMindBodyResponseParser<UpdateClientVisitsResponse> {
    private static final UpdateClientVisitsResponseParser PARSER = new UpdateClientVisitsResponseParser();

    public static UpdateClientVisitsResponseParser getParser() {
        return PARSER;
    }

    @Override
    protected UpdateClientVisitsResponse newResponse() {
        return new UpdateClientVisitsResponse();
    }

    @Override
    protected void onElement(UpdateClientVisitsResponse response, String name, Map<String, String> children) {
        if ("Visit".equals(name)) {
            try {
                // The time has no zone, so it is read in the device's default zone. Parsing stops
                // after the seconds, so a trailing fraction such as .500 is ignored. A missing
                // SignedIn gives false, and a missing ID throws.
                response.getVisits().add(new Visit(Long.parseLong(children.get("ID")),
                        children.get("Name"),
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(children.get("StartDateTime")),
                        Boolean.valueOf(children.get("SignedIn"))));
            } catch (ParseException e) {
                // The exception is wrapped as an unchecked one so parse's signature holds, and the
                // request turns it into a ParseError.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
