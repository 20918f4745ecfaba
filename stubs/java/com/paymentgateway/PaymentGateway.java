/*
 * Stand-in for the payment gateway, which can't be had here: every payment answers unpaid.
 * Only a test's own call to setPaidForTest can make it answer paid.
 */
package com.paymentgateway;

public class PaymentGateway {

    public static final String UNPAID_MESSAGE = "Payment not completed: the payment gateway is not available";
    private static boolean paid;

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static boolean pay(double amount) {
        return paid;
    }
}
