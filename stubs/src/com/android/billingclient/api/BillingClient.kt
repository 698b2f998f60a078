// A stand-in for Google Play's billing client (com.android.billingclient:billing), because Play
// Billing is a payment service and its other end, the Play Store app, is not on these machines.
// The connection is made at once; product details come from the Play Console's catalog that
// products.json stands for; no purchase exists, and a billing flow ends as the user's cancel,
// charged nothing. Only a test may make the next flow end in a purchase (see the companion).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    var isReady = false
        private set

    /** The purchases made through this client, which the Play Store would keep. */
    internal val purchases = mutableListOf<Purchase>()

    /** Connects on the main thread, as the Play Store's service answers. */
    fun startConnection(listener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun isFeatureSupported(feature: String) = BillingResult(BillingResponseCode.OK)

    /**
     * Opens no payment sheet: the flow ends, on the main thread, as the user's cancel, unless a
     * test set [isNextFlowPaid]; then in a purchase of the offer's product.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val paid = isNextFlowPaid
        isNextFlowPaid = false
        Handler(Looper.getMainLooper()).post {
            if (paid) {
                val purchase = Purchase(params.productDetailsParamsList.map { it.productDetails.productId }, UUID.randomUUID().toString())
                purchases.add(purchase)
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
            } else {
                listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_ALREADY_OWNED = 7
        const val NETWORK_ERROR = 12
    }

    object ProductType {
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
        const val PRODUCT_DETAILS = "fff"
    }

    companion object {
        /** Test-only hook: the next billing flow ends in a purchase, once. False (unpaid) by default. */
        @JvmField var isNextFlowPaid = false

        fun newBuilder(context: Context) = Builder()
    }
}
