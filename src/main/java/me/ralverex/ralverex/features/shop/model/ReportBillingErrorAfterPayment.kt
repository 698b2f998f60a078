/*
 * Forwards the response code of a billing error after payment to the app's analytics service.
 */
package me.ralverex.ralverex.features.shop.model

import com.android.billingclient.api.BillingResult

import me.ralverex.ralverex.App

internal fun reportBillingErrorAfterPayment(billingResult: BillingResult) {
    App.injector.analytics.inAppBillingErrorAfterPayment(billingResult.responseCode)
}
