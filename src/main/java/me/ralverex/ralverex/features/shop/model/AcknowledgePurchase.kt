/*
 * Stores the purchase in the lifestyle or premium slot, then requests subscription creation for
 * that same tier.
 */
package me.ralverex.ralverex.features.shop.model

import com.android.billingclient.api.Purchase

internal fun InAppBilling.acknowledgePurchase(lifestyle: Boolean, purchase: Purchase) {
    if (lifestyle) {
        purchaseLifestyle = purchase
    } else {
        purchasePremium = purchase
    }
    requestSubscriptionCreate(lifestyle)
}
