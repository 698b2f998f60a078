// A stand-in for Stripe's intent result, because Stripe's Android client is not served here (see
// Stripe.kt). Results exist only when a test queues one on Stripe.
package com.stripe.android

import com.stripe.android.model.StripeIntent

abstract class StripeIntentResult<out T : StripeIntent>(val intent: T, val outcome: Int) {
    object Outcome {
        const val UNKNOWN = 0
        const val SUCCEEDED = 1
        const val FAILED = 2
    }
}
