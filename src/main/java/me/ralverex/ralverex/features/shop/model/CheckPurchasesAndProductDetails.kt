/*
 * Queries purchases and, unless only subscriptions are checked, product details in parallel child
 * coroutines, suspending until each launched query finishes.
 */
package me.ralverex.ralverex.features.shop.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.checkPurchasesAndProductDetails(billing: InAppBilling, onlySubscriptionCheck: Boolean) {
    val queryPurchasesJob = launch { billing.queryPurchases(this) }
    if (onlySubscriptionCheck) {
        queryPurchasesJob.join()
    } else {
        // Launched before the first join so both queries run at the same time.
        val queryProductDetailsJob = launch { billing.queryProductDetails(this) }
        queryPurchasesJob.join()
        queryProductDetailsJob.join()
    }
}
