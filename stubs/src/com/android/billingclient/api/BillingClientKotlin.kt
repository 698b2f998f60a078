// A stand-in for Play Billing's Kotlin extensions (com.android.billingclient:billing-ktx), because
// the billing library is replaced here (see BillingClient.kt). The queries answer at once.
package com.android.billingclient.api

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/** The catalog's products that the query names, by id and type. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) = ProductDetailsResult(
    BillingResult(BillingClient.BillingResponseCode.OK),
    ProductDetails.catalog.filter { product -> params.productList.any { it.productId == product.productId && it.productType == product.productType } })

/** The purchases of that type made through this client: none, unless a test paid a billing flow. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = PurchasesResult(
    BillingResult(BillingClient.BillingResponseCode.OK),
    purchases.filter { purchase -> purchase.products.all { id -> ProductDetails.catalog.any { it.productId == id && it.productType == params.productType } } })
