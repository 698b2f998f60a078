// A stand-in for Stripe's setup intent, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt). Only a test makes one, to queue a setup result.
package com.stripe.android.model

class SetupIntent(
    override val id: String?,
    override val status: StripeIntent.Status?,
    override val paymentMethodId: String?
) : StripeIntent
