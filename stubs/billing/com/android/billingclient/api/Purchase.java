/*
 * Stand-in for the Play Billing Library 1.x purchase, written for this app (replaces a purchase
 * made through Google Play). Only test code can make one: its constructor is package-private.
 */
package com.android.billingclient.api;

public final class Purchase {
    private final String purchaseToken;
    private final String originalJson;

    Purchase(String purchaseToken, String originalJson) {
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
