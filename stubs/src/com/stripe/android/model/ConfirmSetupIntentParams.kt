// A stand-in for Stripe's setup intent confirmation parameters, because Stripe's Android client is
// not served here (see com/stripe/android/Stripe.kt).
package com.stripe.android.model

class ConfirmSetupIntentParams private constructor(val paymentMethodId: String, val clientSecret: String) {
    companion object {
        @JvmStatic
        fun create(paymentMethodId: String, clientSecret: String) = ConfirmSetupIntentParams(paymentMethodId, clientSecret)
    }
}
