// A stand-in for Stripe's payment method parameters, because Stripe's Android client is not served
// here (see com/stripe/android/Stripe.kt).
package com.stripe.android.model

class PaymentMethodCreateParams private constructor(val card: CardParams) {
    companion object {
        @JvmStatic
        fun createCard(cardParams: CardParams) = PaymentMethodCreateParams(cardParams)
    }
}
