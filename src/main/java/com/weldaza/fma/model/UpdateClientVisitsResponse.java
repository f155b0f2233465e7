package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to UpdateClientVisits: the visits as the server now holds them.
 */
public class UpdateClientVisitsResponse extends BaseMindBodyResponse {
    /**
     * Filled by the parser in document order. Never null, and empty when the answer holds no
     * Visit.
     */
    private final List<Visit> visits = new ArrayList<>();

    public List<Visit> getVisits() {
        return visits;
    }
}
