// A stand-in for Stripe's connection error, because Stripe's Android client is not served here
// (see Stripe.kt). CardAdd treats it as a network error.
package com.stripe.android.core.exception

class APIConnectionException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
