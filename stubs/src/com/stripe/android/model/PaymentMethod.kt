// A stand-in for Stripe's payment method, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt). Stripe.createPaymentMethod makes one for a valid card.
package com.stripe.android.model

class PaymentMethod(val id: String?)
