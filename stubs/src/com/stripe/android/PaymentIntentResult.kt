// A stand-in for Stripe's payment intent result, because Stripe's Android client is not served
// here (see Stripe.kt).
package com.stripe.android

import com.stripe.android.model.PaymentIntent

class PaymentIntentResult(intent: PaymentIntent, outcome: Int) : StripeIntentResult<PaymentIntent>(intent, outcome)
