// A stand-in for Play Billing's result of a call, because the billing library is replaced here
// (see BillingClient.kt).
package com.android.billingclient.api

class BillingResult internal constructor(val responseCode: Int)
