/*
 * Adds the cart's subtotal and grand total to the common status fields; the checkout parser sets
 * both when the ShoppingCart element ends.
 */
package com.weldaza.fma.model;

/**
 * The answer to CheckoutShoppingCart with the cart's totals.
 */
public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {
    private double subTotal;
    private double grandTotal;

    public double getSubTotal() {
        return subTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }
}
