// A stand-in for Stripe's card parameters, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt).
package com.stripe.android.model

class CardParams(
    val number: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String?,
    val name: String?,
    val address: Address?
)
