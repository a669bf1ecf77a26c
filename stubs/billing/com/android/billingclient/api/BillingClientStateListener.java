/*
 * Stand-in for the Play Billing Library 1.x connection listener, written for this app (replaces
 * Google Play's billing service connection).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
