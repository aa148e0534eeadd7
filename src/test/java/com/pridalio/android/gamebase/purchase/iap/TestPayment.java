package com.pridalio.android.gamebase.purchase.iap;

/** The tests' own way to the billing stand-in's payNextPurchase(), which other code can't reach. */
public final class TestPayment {
    private TestPayment() {
    }

    public static void payNextPurchase() {
        PurchaseIAPAdapter.payNextPurchase();
    }
}
