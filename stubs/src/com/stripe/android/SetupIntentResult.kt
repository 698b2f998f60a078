// A stand-in for Stripe's setup intent result, because Stripe's Android client is not served here
// (see Stripe.kt).
package com.stripe.android

import com.stripe.android.model.SetupIntent

class SetupIntentResult(intent: SetupIntent, outcome: Int) : StripeIntentResult<SetupIntent>(intent, outcome)
