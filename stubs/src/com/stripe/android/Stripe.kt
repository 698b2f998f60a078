// A stand-in for Stripe's Android client (com.stripe:stripe-android), because the registry cannot
// resolve it (its Compose dependencies are not served) and Stripe is a payment service: nothing
// here reaches a network or moves money. Saving a card is done locally: valid card input becomes
// a PaymentMethod with a generated id. Payment and setup confirmations launch nothing and never
// report a payment as made; only a test may queue a result (see the companion).
package com.stripe.android

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.ModelUtils
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar
import java.util.UUID

class Stripe(context: Context, publishableKey: String) {

    init {
        lastPublishableKey = publishableKey
    }

    /**
     * Checks the card (Luhn and length for its brand, expiry, CVC) and answers on the main thread
     * with a new payment method, or with an error that names the field that is wrong.
     */
    fun createPaymentMethod(
        paymentMethodCreateParams: PaymentMethodCreateParams,
        callback: ApiResultCallback<PaymentMethod>
    ) {
        val error = paymentMethodCreateParams.card.let { card ->
            val brand = CardUtils.getPossibleCardBrand(card.number)
            val now = Calendar.getInstance()
            when {
                !CardUtils.isValidLuhnNumber(card.number) || !brand.isValidCardNumberLength(card.number) ->
                    "Your card number is incorrect."
                card.expMonth !in 1..12 || ModelUtils.hasMonthPassed(card.expYear, card.expMonth, now) ->
                    "Your card's expiration date is incorrect."
                card.cvc != null && !brand.isValidCvc(card.cvc) -> "Your card's security code is incorrect."
                else -> null
            }
        }
        Handler(Looper.getMainLooper()).post {
            if (error == null) {
                // The id carries what the shop server stores of the card: brand, last 4 digits, expiry.
                val card = paymentMethodCreateParams.card
                val brand = when (CardUtils.getPossibleCardBrand(card.number)) {
                    CardBrand.Visa -> "visa"; CardBrand.MasterCard -> "mastercard"; CardBrand.AmericanExpress -> "amex"
                    CardBrand.DinersClub -> "diners"; CardBrand.Discover -> "discover"; CardBrand.JCB -> "jcb"; else -> "other"
                }
                val suffix = UUID.randomUUID().toString().replace("-", "").take(8)
                val year = ModelUtils.normalizeYear(card.expYear, Calendar.getInstance()) // as Stripe stores it: 4 digits
                callback.onSuccess(PaymentMethod("pm_${brand}_${card.number.takeLast(4)}_${card.expMonth}_${year}_$suffix"))
            } else {
                callback.onError(IllegalArgumentException(error))
            }
        }
    }

    /** Records the confirmation; no authentication screen is launched. */
    fun confirmSetupIntent(activity: ComponentActivity, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        confirmedSetupIntents.add(confirmSetupIntentParams)
    }

    /** Records the client secret; no authentication screen is launched. */
    fun handleNextActionForPayment(activity: ComponentActivity, clientSecret: String) {
        nextActionClientSecrets.add(clientSecret)
    }

    /** False, with no callback, unless a test queued a payment result. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        val result = queuedPaymentResult ?: return false
        queuedPaymentResult = null
        callback.onSuccess(result)
        return true
    }

    /** False, with no callback, unless a test queued a setup result. */
    fun onSetupResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        val result = queuedSetupResult ?: return false
        queuedSetupResult = null
        callback.onSuccess(result)
        return true
    }

    companion object {
        /** Test-only hook: the next onPaymentResult delivers this once. Null (off) by default. */
        @JvmField var queuedPaymentResult: PaymentIntentResult? = null
        /** Test-only hook: the next onSetupResult delivers this once. Null (off) by default. */
        @JvmField var queuedSetupResult: SetupIntentResult? = null

        /** What confirmSetupIntent and handleNextActionForPayment were asked, oldest first. */
        @JvmField val confirmedSetupIntents = mutableListOf<ConfirmSetupIntentParams>()
        @JvmField val nextActionClientSecrets = mutableListOf<String>()

        /** The key of the last client made; GooglePayConfig puts it into its tokenization settings. */
        internal var lastPublishableKey: String? = null
    }
}
