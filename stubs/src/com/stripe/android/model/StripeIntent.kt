// A stand-in for Stripe's intent model, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt).
package com.stripe.android.model

interface StripeIntent {
    val id: String?
    val status: Status?
    val paymentMethodId: String?

    enum class Status {
        Canceled, Processing, RequiresAction, RequiresConfirmation, RequiresPaymentMethod, Succeeded, RequiresCapture
    }
}
