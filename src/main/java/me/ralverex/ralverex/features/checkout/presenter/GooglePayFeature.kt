/*
 * Wraps the Google Pay flow for a checkout screen and hands the resulting Stripe card token to a
 * Listener. init() registers for Stripe key request updates and asks the PaymentsClient whether
 * the user can pay with an existing card, reporting the answer through onGooglePayReadyChecked.
 * payWithGoogle() stores price, currency and the email flag, then either opens the payment sheet
 * at once or waits until stripeListener sees the Stripe key request finish. The sheet's outcome
 * comes back through onActivityResult, which parses the token or reports cancellation or error.
 * Pending state survives recreation through onSaveInstanceState and the Bundle read at
 * construction.
 */
package me.ralverex.ralverex.features.checkout.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayConfig
import java.math.BigDecimal
import java.math.RoundingMode
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.Stripe
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.dto.Currency
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.features.common.presenter.BasePresenterInterface
import me.ralverex.ralverex.features.common.presenter.Requests
import me.ralverex.ralverex.features.common.view.Toast
import me.ralverex.ralverex.utils.LogUtils
import me.ralverex.ralverex.utils.mapCapacity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GooglePayFeature(
    private var presenter: BasePresenterInterface,
    savedInstanceState: Bundle?,
    private var listener: Listener? = null,
) {

    private lateinit var paymentsClient: PaymentsClient
    var isReady: Boolean? = null
        private set
    private var isGooglePayReadyExistingPaymentMethodTrue: Boolean? = null
    private val stripe: Stripe = App.injector.stripe
    private var price: BigDecimal? = null
    private var currencyCode: String? = null
    private var isRequestEmail = false
    var isGooglePayStarted = false
        private set
    private var isStripeKeyRequestStarted = false

    /**
     * Restores what onSaveInstanceState wrote; the price is kept as a string so the BigDecimal
     * comes back with its exact scale.
     */
    init {
        savedInstanceState?.apply {
            if (containsKey(KEY_PRICE)) {
                price = getString(KEY_PRICE).let { BigDecimal(it) }
            }
            currencyCode = getString(KEY_CURRENCY)
            isRequestEmail = getBoolean(KEY_IS_REQUEST_EMAIL)
            isGooglePayStarted = getBoolean(KEY_IS_GOOGLE_PAY_STARTED)
            isStripeKeyRequestStarted = getBoolean(KEY_IS_STRIPE_REQUEST_STARTED)
        }
    }

    /**
     * Must run before payWithGoogle: it registers stripeListener, without which a finished key
     * request would never continue into the payment sheet.
     */
    fun init() {
        presenter.registerRequestListener(stripe, stripeListener)
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.injector.applicationContext) == ConnectionResult.SUCCESS) {
            paymentsClient = Wallet.getPaymentsClient(
                presenter.activity.activity,
                Wallet.WalletOptions.Builder().setEnvironment(WALLET_ENVIRONMENT).build()
            )
            // Asks with existingPaymentMethodRequired set to true; an ApiException counts as not
            // ready rather than failing the check.
            paymentsClient.isReadyToPay(getIsReadyToPayRequest(true)).addOnCompleteListener { task ->
                val result = try {
                    task.getResult(ApiException::class.java)
                } catch (e: ApiException) {
                    false
                }
                isGooglePayReadyExistingPaymentMethodTrue = result
                onGooglePayReady()
            }
        } else {
            // Only this branch leaves paymentsClient uninitialised, so the payment flow depends on
            // readiness having been reported true.
            isReady = false
            listener?.onGooglePayReadyChecked(false)
        }
    }

    /**
     * Later calls, including those from stripeListener, read this property when they run, so the
     * new presenter takes effect at once.
     */
    fun setPresenter(presenter: BasePresenterInterface) {
        this.presenter = presenter
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Called only after the readiness task has stored its result, so the value is set here.
     */
    private fun onGooglePayReady() {
        isGooglePayReadyExistingPaymentMethodTrue!!.let {
            isReady = it
            listener?.onGooglePayReadyChecked(it)
        }
    }

    /**
     * Handles only the Google Pay request code; other codes are ignored.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (requestCode == Requests.REQUEST_GOOGLE_PAY_LOAD_PAYMENT_DATA) {
            // Cleared before dispatch so listeners see the flow as finished whatever the outcome.
            isGooglePayStarted = false
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val paymentData = PaymentData.getFromIntent(data!!)!!
                    try {
                        val paymentDataJson = JSONObject(paymentData.toJson())
                        // The token field holds a JSON string of its own, whose id is the Stripe
                        // token passed on.
                        val tokenJson = paymentDataJson.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token")
                        val stripeToken = JSONObject(tokenJson).getString("id")
                        // A missing email key yields null from opt.
                        listener?.onGooglePayStripeTokenReceived(stripeToken, paymentDataJson.opt("email") as String?)
                    } catch (e: JSONException) {
                        handleError(null)
                    }
                }
                Activity.RESULT_CANCELED -> listener?.onGooglePayCancelled()
                AutoResolveHelper.RESULT_ERROR -> {
                    val status = AutoResolveHelper.getStatusFromIntent(data)
                    handleError(status)
                }
            }
            // Undoes the wait flag set in payWithGoogleStaff for every result code of this
            // request.
            presenter.activity.presenter.setWaitForActivityResult(false)
        }
    }

    /**
     * A null status (a token parse failure) logs nothing and passes null attributes to the
     * listener.
     */
    private fun handleError(status: Status?) {
        val analyticsParams = status?.let { status ->
            val analyticsParams = getErrorAnalyticsAttributes(status)
            LogUtils.logError("google_pay", "code: ${status.statusCode}${if (status.statusMessage.isNullOrEmpty()) "" else " message: ${status.statusMessage}"}", analyticsParams)
            analyticsParams
        }
        listener?.onGooglePayError(analyticsParams)
    }

    /**
     * Holds at most four entries; an unset price shows as the text null.
     */
    private fun getErrorAnalyticsAttributes(status: Status): Map<String, String?> =
        HashMap<String, String?>(mapCapacity(4)).apply {
            set("gpay code", status.statusCode.toString())
            if (!status.statusMessage.isNullOrEmpty()) {
                set("gpay message", status.statusMessage)
            }
            set("gpay price", price.toString())
            set("gpay currency", currencyCode)
        }

    private fun createPaymentDataRequest(): PaymentDataRequest =
        PaymentDataRequest.fromJson(
            baseRequest
                .put(
                    "allowedPaymentMethods",
                    JSONArray().put(cardPaymentMethod)
                )
                .put(
                    "transactionInfo",
                    JSONObject()
                        .put("totalPrice", getPrice(price!!))
                        .put("totalPriceStatus", "FINAL")
                        .put("countryCode", App.injector.detectCountry.countryCodeConfigPriority ?: if (currencyCode == "USD") "US" else "GB")
                        .put("currencyCode", currencyCode)
                        .put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE")
                )
                .put(
                    "merchantInfo", JSONObject()
                        .put("merchantName", "RalveRex")
                )
                .put("emailRequired", isRequestEmail)
                .toString()
        )

    /**
     * Records the order first because createPaymentDataRequest reads these fields later, possibly
     * after the Stripe key request and a recreation.
     */
    fun payWithGoogle(
        price: BigDecimal,
        currency: Currency,
        isRequestEmail: Boolean,
    ) {
        isGooglePayStarted = true
        this.price = price
        currencyCode = currency.code
        this.isRequestEmail = isRequestEmail
        // True means a key request is in flight and stripeListener will launch the sheet once it
        // finishes; false launches it directly below.
        isStripeKeyRequestStarted = stripe.requestStripeKeyIfRequired()
        presenter.updateProgressVisibility()
        if (!isStripeKeyRequestStarted) {
            payWithGoogleStaff()
        }
    }

    private val stripeListener = object : RequestBase.Listener {
        override fun onStateUpdated(
            isLoading: Boolean,
            error: RequestError?,
        ) {
            // Acts only on the end of a key request this feature started; clearing the flag stops
            // later state updates from opening the sheet again.
            if (!isLoading && isStripeKeyRequestStarted) {
                if (error == null) {
                    payWithGoogleStaff()
                } else {
                    // A failed key request ends the flow without opening Google Pay.
                    isGooglePayStarted = false
                    Toast.showErrorToast(error)
                }
                isStripeKeyRequestStarted = false
            }
        }

        override fun updateProgress() {
            presenter.updateProgressVisibility()
        }
    }

    val isProgressVisible: Boolean
        get() = isStripeKeyRequestStarted

    /**
     * Both wait flags are set before resolveTask so the result is routed back to onActivityResult.
     */
    private fun payWithGoogleStaff() {
        presenter.setActivityStartedForResult(true)
        presenter.activity.presenter.setWaitForActivityResult(true)
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(createPaymentDataRequest()), presenter.activity.activity, Requests.REQUEST_GOOGLE_PAY_LOAD_PAYMENT_DATA)
    }

    fun onSaveInstanceState(savedInstanceState: Bundle) {
        price?.let { savedInstanceState.putString(KEY_PRICE, it.toString()) }
        savedInstanceState.putString(KEY_CURRENCY, currencyCode)
        savedInstanceState.putBoolean(KEY_IS_REQUEST_EMAIL, isRequestEmail)
        savedInstanceState.putBoolean(KEY_IS_GOOGLE_PAY_STARTED, isGooglePayStarted)
        savedInstanceState.putBoolean(KEY_IS_STRIPE_REQUEST_STARTED, isStripeKeyRequestStarted)
    }

    companion object {

        private const val KEY_PRICE = "googlePayPrice"
        private const val KEY_CURRENCY = "googlePayCurrency"
        private const val KEY_IS_REQUEST_EMAIL = "googlePayRequestEmail"
        private const val KEY_IS_GOOGLE_PAY_STARTED = "googlePayIsGooglePayStarted"
        private const val KEY_IS_STRIPE_REQUEST_STARTED = "googlePayIsStripeRequestStarted"
        private val WALLET_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION

        /**
         * Each getter builds a new object, so the put calls made by the request builders never
         * leak between requests.
         */
        private val baseRequest: JSONObject
            get() =
                JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)

        private val allowedCardAuthMethods: JSONArray
            get() =
                JSONArray()
                    .put("PAN_ONLY")
                    .put("CRYPTOGRAM_3DS")

        private val allowedCardNetworks: JSONArray
            get() =
                JSONArray()
                    .put("AMEX")
                    .put("DISCOVER")
                    .put("JCB")
                    .put("MASTERCARD")
                    .put("VISA")

        private val billingAddressParameters: JSONObject
            get() =
                JSONObject()
                    .put("format", "FULL")

        // Describe your app's support for the CARD payment method.
        // The provided properties are applicable to both an IsReadyToPayRequest and a PaymentDataRequest.
        private val baseCardPaymentMethod: JSONObject
            get() =
                JSONObject()
                    .put("type", "CARD")
                    .put(
                        "parameters",
                        JSONObject()
                            .put("allowedAuthMethods", allowedCardAuthMethods)
                            .put("allowedCardNetworks", allowedCardNetworks)
                            .put("billingAddressRequired", true)
                            .put("billingAddressParameters", billingAddressParameters)
                    )

        private val cardPaymentMethod: JSONObject
            get() =
                baseCardPaymentMethod.put(
                    "tokenizationSpecification", GooglePayConfig(App.injector.applicationContext).tokenizationSpecification
                )

        /**
         * Uses the card method without tokenization, which only the payment data request adds.
         */
        private fun getIsReadyToPayRequest(existingPaymentMethodRequired: Boolean) =
            IsReadyToPayRequest.fromJson(
                baseRequest
                    .put(
                        "allowedPaymentMethods",
                        JSONArray().put(baseCardPaymentMethod)
                    )
                    .put("existingPaymentMethodRequired", existingPaymentMethodRequired)
                    .toString()
            )

        /**
         * Rounds half up to two places, e.g. 9.995 gives 10.00 and 5 gives 5.00.
         */
        private fun getPrice(price: BigDecimal): String {
            return price.setScale(2, RoundingMode.HALF_UP).toString()
        }
    }

    interface Listener {
        fun onGooglePayReadyChecked(isReady: Boolean)
        fun onGooglePayStripeTokenReceived(
            stripeToken: String,
            email: String?,
        )
        fun onGooglePayCancelled()
        /**
         * Attributes are null when there was no Status to describe.
         */
        fun onGooglePayError(analyticsAttributes: Map<String, String?>?)
    }
}
