package com.android.billingclient.api

/** Test-only: makes the billing stand-in's next purchase flow pay, with this receipt. */
fun payNextBillingFlow(purchaseToken: String, receipt: String) = BillingClient.payNextFlow(purchaseToken, receipt)
