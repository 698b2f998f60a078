// A stand-in for Play Billing's purchases listener, because the billing library is replaced here
// (see BillingClient.kt). A billing flow ends here.
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}
