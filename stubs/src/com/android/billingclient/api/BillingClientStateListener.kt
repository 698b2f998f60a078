// A stand-in for Play Billing's connection listener, because the billing library is replaced here
// (see BillingClient.kt).
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}
