// A stand-in for Stripe's payment intent, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt). Only a test makes one, to queue a payment result.
package com.stripe.android.model

class PaymentIntent(
    override val id: String?,
    override val status: StripeIntent.Status?,
    override val paymentMethodId: String?
) : StripeIntent
