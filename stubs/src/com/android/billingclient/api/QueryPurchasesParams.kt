// A stand-in for Play Billing's purchases query, because the billing library is replaced here (see
// BillingClient.kt): the purchases of one product type.
package com.android.billingclient.api

class QueryPurchasesParams private constructor(internal val productType: String) {

    class Builder internal constructor() {
        private var productType: String? = null

        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
