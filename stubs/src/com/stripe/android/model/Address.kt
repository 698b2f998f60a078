// A stand-in for Stripe's billing address, because Stripe's Android client is not served here (see
// com/stripe/android/Stripe.kt).
package com.stripe.android.model

/**
 * A plain class, so two addresses with the same fields are not equal here, unlike Stripe's
 * Address, which is a data class.
 */
class Address private constructor(
    val country: String?,
    val city: String?,
    val line1: String?,
    val line2: String?,
    val postalCode: String?,
    val state: String?
) {
    class Builder {
        private var country: String? = null
        private var city: String? = null
        private var line1: String? = null
        private var line2: String? = null
        private var postalCode: String? = null
        private var state: String? = null

        fun setCountry(country: String?) = apply { this.country = country }
        fun setCity(city: String?) = apply { this.city = city }
        fun setLine1(line1: String?) = apply { this.line1 = line1 }
        fun setLine2(line2: String?) = apply { this.line2 = line2 }
        fun setPostalCode(postalCode: String?) = apply { this.postalCode = postalCode }
        fun setState(state: String?) = apply { this.state = state }
        fun build() = Address(country, city, line1, line2, postalCode, state)
    }
}
