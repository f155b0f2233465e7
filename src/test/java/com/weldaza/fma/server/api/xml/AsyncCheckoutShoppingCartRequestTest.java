/*
 * Tests AsyncCheckoutShoppingCartRequest end to end against a local WebApiStandIn that prices
 * service 1 at 20.00 and service 2 at 15.50, so a cart of both totals 35.50. The checkout helper
 * runs a request for that cart and stores whichever listener fires into one of the two
 * AtomicReferences, which the tests then inspect. One test instead builds the SOAP message
 * directly with SoapMessageBuilder and checks how payments are split between account balance and
 * stored card.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.TestApp;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.WebApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AsyncCheckoutShoppingCartRequestTest {
    private WebApiStandIn api;
    /**
     * JUnit creates a new instance per test method, so both references start out null in every
     * test.
     */
    private final AtomicReference<CheckoutShoppingCartResponse> response = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = TestApp.signInAgainstStandIn();
        api.addService(1, "20.00");
        api.addService(2, "15.50");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * useAccountBalance and accountBalance may be null, as the short-payment test passes. The wait
     * ends as soon as either listener has stored a value, so callers must check which one was set.
     */
    private void checkout(String amount, Boolean useAccountBalance, Double accountBalance) throws Exception {
        new AsyncCheckoutShoppingCartRequest("4111111111111111", null, "Ann Lee", "90210", "12", "2030",
                Arrays.asList(new Service(1), new Service(2)), amount, useAccountBalance, true, false,
                accountBalance, error::set, response::set).execute();
        TestApp.idleUntil(() -> response.get() != null || error.get() != null);
    }

    @Test
    public void paidCheckoutSucceeds() throws Exception {
        // Paying 35.50 against the 20.00 + 15.50 cart leaves no shortfall in the server's
        // compareTo check, so it answers Success with GrandTotal 35.50, read back as 35.5.
        checkout("35.50", false, 50.0);
        assertTrue(response.get().isSuccess());
        assertEquals(35.5, response.get().getGrandTotal(), 0);
    }

    @Test
    public void accountBalancePaysFirstAndStoredCardTheRest() {
        String message = SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(
                Application.getInstance().getCredentialsManager().getGymCredentials(),
                new SoapMessageBuilder.CheckoutShoppingCartParam(10.0, "4111", "Ann", "90210", "12", "2030",
                        Arrays.asList(new Service(1)), "35.50", true, "1111", false, true));
        // With an account balance of 10.0 and an amount of 35.50, the debit part carries 10.0 and
        // the stored card the remaining 25.50 (35.50 − 10.0), followed by LastFour 1111.
        assertTrue(message.contains("<PaymentInfo xsi:type=\"DebitAccountInfo\"><Amount>10.0</Amount></PaymentInfo>"
                + "<PaymentInfo xsi:type=\"StoredCardInfo\"><Amount>25.50</Amount><LastFour>1111</LastFour></PaymentInfo>"));
        assertFalse(message.contains("LocationID"));
    }

    @Test
    public void shortPaymentReachesSuccessListenerAsRefused() throws Exception {
        // Paying 20.00 falls below the 35.50 total, so the server replies FailedAction "Payments
        // of … do not cover …". The test expects this refusal to reach the success listener as an
        // unsuccessful response, not the error listener.
        checkout("20.00", null, null);
        assertFalse(response.get().isSuccess());
        assertTrue(response.get().getMessage().contains("do not cover"));
    }

    @Test
    public void networkFailureReachesErrorListener() throws Exception {
        // With the server stopped, the request cannot connect; only the absence of a response is
        // asserted, not the contents of the error.
        api.stop();
        checkout("35.50", false, null);
        assertEquals(null, response.get());
    }
}
