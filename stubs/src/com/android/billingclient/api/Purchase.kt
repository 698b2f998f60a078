// A stand-in for Play Billing's purchase, because the billing library is replaced here (see
// BillingClient.kt). Only a test's paid billing flow makes one: bought, renewing, not acknowledged.
package com.android.billingclient.api

class Purchase internal constructor(val products: List<String>, val purchaseToken: String) {
    val purchaseState = PurchaseState.PURCHASED
    val isAcknowledged = false
    val isAutoRenewing = true

    object PurchaseState {
        const val PURCHASED = 1
    }
}
