/*
 * Acknowledges the given purchases where required and refreshes product details on the IO
 * dispatcher, then resets the initializing flags and notifies listeners.
 */
package me.ralverex.ralverex.features.shop.model

import com.android.billingclient.api.Purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun InAppBilling.initializeOrUpdateAndNotify(purchases: List<Purchase>) {
    withContext(Dispatchers.IO) {
        acknowledgePurchasesIfRequired(purchases, this)
        queryProductDetails(this)
    }
    // Runs back on the caller's context, only after both IO steps complete.
    isInitializing = false
    isNeedToQueryProductDetails = false
    notifyListeners()
}
