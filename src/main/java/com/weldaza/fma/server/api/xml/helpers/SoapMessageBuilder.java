/*
 * Builds SOAP envelopes as strings. envelope wraps an operation's request in the source
 * credentials and the operation's namespace, element escapes each text value, and payment writes
 * one typed PaymentInfo. Checkout reads the signed-in client's id and master location from the
 * stored preferences while it builds, so the result depends on who is signed in at that moment.
 */
package com.weldaza.fma.server.api.xml.helpers;

import android.text.TextUtils;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Builds the SOAP envelopes of the web API's 0_5 operations.
 */
public class SoapMessageBuilder {
    private static final String NAMESPACE = "http://clients.mindbodyonline.com/api/0_5";

    public static String buildUpdateClientVisitsSoapMessage(GymCredentials credentials, long visitId) {
        // Sends one Visit with its id and SignedIn set to true; nothing else about the visit is
        // sent.
        return envelope("UpdateClientVisits", credentials, "<Visits><Visit>" + element("ID", visitId)
                + element("SignedIn", true) + "</Visit></Visits>");
    }

    /**
     * With useAccountBalance, up to the account balance is paid from the client's account and the
     * rest of the amount by card: the stored card when its last four digits are given, else the
     * new card.
     */
    public static String buildCheckoutShoppingCartSoapMessage(GymCredentials credentials,
                                                              CheckoutShoppingCartParam param) {
        CredentialsManager client = Application.getInstance().getCredentialsManager();
        StringBuilder request = new StringBuilder(element("ClientID", client.getClientId()));
        request.append("<CartItems>");
        // Each service becomes one CartItem with Quantity 1, so buying two of a service means
        // listing it twice.
        for (Service service : param.services) {
            request.append("<CartItem>").append(element("Quantity", 1))
                    .append("<Item xsi:type=\"Service\">").append(element("ID", service.getId()))
                    .append("</Item></CartItem>");
        }
        request.append("</CartItems><Payments>");
        // The amount is parsed exactly from text, so "19.99" stays 19.99; text that is not a
        // number throws NumberFormatException here.
        BigDecimal amount = new BigDecimal(param.amount);
        BigDecimal fromAccount = BigDecimal.ZERO;
        // A null useAccountBalance counts as false, and a null, zero or negative balance writes no
        // debit payment.
        if (Boolean.TRUE.equals(param.useAccountBalance) && param.accountBalance != null
                && param.accountBalance > 0) {
            // For example, an amount of 50.00 with a balance of 30 debits 30 and leaves 20.00 for
            // the card; with a balance of 80 it debits 50.00 and leaves 0.
            fromAccount = amount.min(BigDecimal.valueOf(param.accountBalance));
            request.append(payment("DebitAccountInfo", fromAccount, ""));
        }
        BigDecimal byCard = amount.subtract(fromAccount);
        // A card payment is written only when something is left. A stored card is used when its
        // last four digits are non-empty; otherwise the new card's details are sent.
        if (byCard.signum() > 0 && !StringUtil.isEmpty(param.lastFourStoredCC)) {
            request.append(payment("StoredCardInfo", byCard, element("LastFour", param.lastFourStoredCC)));
        } else if (byCard.signum() > 0) {
            request.append(payment("CreditCardInfo", byCard,
                    element("CreditCardNumber", param.creditCardNumber)
                            + element("BillingName", param.cardHolderName)
                            + element("BillingPostalCode", param.cardHolderPostalCode)
                            + element("ExpMonth", param.expMonth)
                            + element("ExpYear", param.expYear)));
        }
        request.append("</Payments>");
        // The location is the stored master location id, which is 0 when none was stored.
        if (param.sendLocationIDAtCheckout) {
            request.append(element("LocationID", client.getMasterLocationId()));
        }
        request.append(element("SendEmail", param.sendEmail));
        return envelope("CheckoutShoppingCart", credentials, request.toString());
    }

    private static String payment(String type, BigDecimal amount, String details) {
        // toPlainString writes digits without an exponent, so an amount parsed from 2E+1 is sent
        // as 20.
        return "<PaymentInfo xsi:type=\"" + type + "\">" + element("Amount", amount.toPlainString())
                + details + "</PaymentInfo>";
    }

    private static String element(String name, Object value) {
        // htmlEncode escapes characters such as <, > and &, so "<b>" is sent as &lt;b&gt;;
        // String.valueOf writes a null value as the text null.
        return "<" + name + ">" + TextUtils.htmlEncode(String.valueOf(value)) + "</" + name + ">";
    }

    /**
     * The operation element carries the 0_5 namespace as its default, so the Request children are
     * in it too; SiteIDs holds the single site id as an int element.
     */
    private static String envelope(String operation, GymCredentials credentials, String request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>"
                + "<" + operation + " xmlns=\"" + NAMESPACE + "\"><Request><SourceCredentials>"
                + element("SourceName", credentials.getSourceName())
                + element("Password", credentials.getPassword())
                + "<SiteIDs>" + element("int", credentials.getSiteId()) + "</SiteIDs></SourceCredentials>"
                + request + "</Request></" + operation + "></soap:Body></soap:Envelope>";
    }

    /**
     * Holds a checkout's inputs unchanged. The amount is text, and accountBalance and
     * useAccountBalance may be null, which the builder checks.
     */
    public static class CheckoutShoppingCartParam {
        private final Double accountBalance;
        private final String creditCardNumber;
        private final String cardHolderName;
        private final String cardHolderPostalCode;
        private final String expMonth;
        private final String expYear;
        private final List<Service> services;
        private final String amount;
        private final Boolean useAccountBalance;
        private final String lastFourStoredCC;
        private final boolean sendLocationIDAtCheckout;
        private final boolean sendEmail;

        public CheckoutShoppingCartParam(Double accountBalance, String creditCardNumber,
                                         String cardHolderName, String cardHolderPostalCode,
                                         String expMonth, String expYear, List<Service> services,
                                         String amount, Boolean useAccountBalance,
                                         String lastFourStoredCC, boolean sendLocationIDAtCheckout,
                                         boolean sendEmail) {
            this.accountBalance = accountBalance;
            this.creditCardNumber = creditCardNumber;
            this.cardHolderName = cardHolderName;
            this.cardHolderPostalCode = cardHolderPostalCode;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.services = services;
            this.amount = amount;
            this.useAccountBalance = useAccountBalance;
            this.lastFourStoredCC = lastFourStoredCC;
            this.sendLocationIDAtCheckout = sendLocationIDAtCheckout;
            this.sendEmail = sendEmail;
        }
    }
}
