/*
 * Reads a checkout answer: when the ShoppingCart element ends, its SubTotal and GrandTotal
 * children become the response's totals.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.CheckoutShoppingCartResponse;

import java.util.Map;

public class CheckoutShoppingCartResponseParser extends BaseMindBodyResponseParser<CheckoutShoppingCartResponse> {
    /**
     * parse keeps its state in local variables, so one instance serves every request.
     */
    private static final CheckoutShoppingCartResponseParser PARSER = new CheckoutShoppingCartResponseParser();

    public static CheckoutShoppingCartResponseParser getParser() {
        return PARSER;
    }

    @Override
    protected CheckoutShoppingCartResponse newResponse() {
        return new CheckoutShoppingCartResponse();
    }

    @Override
    protected void onElement(CheckoutShoppingCartResponse response, String name, Map<String, String> children) {
        if ("ShoppingCart".equals(name)) {
            // A missing total reaches parseDouble as null and throws, and the request reports that
            // as a ParseError.
            response.setSubTotal(Double.parseDouble(children.get("SubTotal")));
            response.setGrandTotal(Double.parseDouble(children.get("GrandTotal")));
        }
    }
}
