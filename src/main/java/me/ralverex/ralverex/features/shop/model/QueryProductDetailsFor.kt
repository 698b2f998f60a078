/*
 * Delegates the product-details lookup to the billing object within the receiving coroutine scope.
 */
package me.ralverex.ralverex.features.shop.model

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.queryProductDetailsFor(billing: InAppBilling) = billing.queryProductDetails(this)
