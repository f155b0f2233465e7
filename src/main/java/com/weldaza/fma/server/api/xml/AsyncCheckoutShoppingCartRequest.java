/*
 * Defines the SOAP request that checks out a shopping cart of services through the sale service
 * endpoint. The constructor packs the card details, services, amount and account-balance options
 * into a CheckoutShoppingCartParam, which the base class later hands to buildSoapMessage together
 * with the credentials. getXmlParser and getSoapAction supply the response parser and the SOAP
 * action for that call.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.CheckoutShoppingCartResponseParser;

import java.util.List;

public class AsyncCheckoutShoppingCartRequest extends SOAPServerRequestAbstract<SoapMessageBuilder.CheckoutShoppingCartParam, CheckoutShoppingCartResponse> {

    public AsyncCheckoutShoppingCartRequest(String creditCardNumber,
                                            String lastFourStoredCC,
                                            String cardHolderName,
                                            String cardHolderPostalCode,
                                            String expMonth,
                                            String expYear,
                                            List<Service> services,
                                            String amount,
                                            Boolean useAccountBalance,
                                            boolean sendLocationIDAtCheckout,
                                            boolean sendEmail,
                                            Double accountBalance,
                                            Response.ErrorListener errorListener,
                                            Response.Listener<CheckoutShoppingCartResponse> successListener) {
        // The argument order here differs from the constructor's: accountBalance comes first and
        // lastFourStoredCC comes after useAccountBalance. Keep this order in step with
        // CheckoutShoppingCartParam when changing either one.
        super("/0_5/SaleService.asmx",
                new SoapMessageBuilder.CheckoutShoppingCartParam(accountBalance,
                        creditCardNumber,
                        cardHolderName,
                        cardHolderPostalCode,
                        expMonth,
                        expYear,
                        services,
                        amount,
                        useAccountBalance,
                        lastFourStoredCC,
                        sendLocationIDAtCheckout,
                        sendEmail),
                errorListener,
                successListener);
        // Set in the constructor, so it applies to every checkout. Callers should therefore read
        // the outcome from the parsed CheckoutShoppingCartResponse and not rely on the error
        // listener alone.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.CheckoutShoppingCartParam dataParam) {
        // Delegates to the shared helper, which builds the envelope from the credentials and the
        // param packed in the constructor.
        return SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(credentials,
                dataParam);
    }

    @Override
    protected BaseMindBodyResponseParser<CheckoutShoppingCartResponse> getXmlParser() {
        // The matching parser turns the XML reply into the CheckoutShoppingCartResponse that the
        // success listener receives.
        return CheckoutShoppingCartResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        // Must name the CheckoutShoppingCart operation of the same 0_5 API version as the endpoint
        // path given in the constructor.
        return "http://clients.mindbodyonline.com/api/0_5/CheckoutShoppingCart";
    }
}
