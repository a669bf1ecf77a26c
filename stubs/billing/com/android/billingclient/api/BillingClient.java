/*
 * Stand-in for the Play Billing Library 1.x client (com.android.billingclient.api), written for
 * this app. It replaces Google Play's billing service: it connects, and every purchase flow ends
 * unpaid (USER_CANCELED, no purchase). Only test code may make the next flow pay, through the
 * package-private payNextFlow. Callbacks are posted to the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class BillingClient {
    public interface BillingResponse {
        int USER_CANCELED = 1;
        int OK = 0;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /** Test-only: the purchase the next flow pays with, or null for unpaid. */
    private static Purchase nextPurchase;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only seam (no production code calls it): the next billing flow pays with this purchase. */
    static synchronized void payNextFlow(String purchaseToken, String originalJson) {
        nextPurchase = new Purchase(purchaseToken, originalJson);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                else listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
