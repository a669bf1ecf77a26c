/*
 * Stand-in for the Play Billing Library 1.x purchase listener, written for this app (replaces
 * Google Play's purchase results).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
