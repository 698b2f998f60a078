// A stand-in for Stripe's result callback, because Stripe's Android client is not served here
// (see Stripe.kt).
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}
