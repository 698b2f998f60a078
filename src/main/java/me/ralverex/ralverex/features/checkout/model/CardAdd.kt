/*
 * Adds a payment card in two steps: the card details with billing country and postcode go to
 * Stripe to create a payment method, and that method's id then goes to the app's web client, which
 * returns the stored card and a client secret. A second public overload starts at the web step
 * with an existing payment method id. Each instance registers with its Cards' shared requests
 * observer when built. A returned card is inserted into the shared CardsRequest list and selected;
 * a server error discards that list and fetches it again.
 */
package me.ralverex.ralverex.features.checkout.model

import com.stripe.android.ApiResultCallback
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.model.Address
import com.stripe.android.model.CardParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.checkout.model.dto.CardAddResponse
import me.ralverex.ralverex.features.checkout.view.Card
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.utils.Abortable
import me.ralverex.ralverex.features.common.model.utils.RequestError
import me.ralverex.ralverex.network.RequestHandlerBaseResponse
import me.ralverex.ralverex.utils.LogUtils

class CardAdd(private val cards: Cards) : RequestBase() {
    private val stripe = App.injector.stripe
    private var data: CardAddResponse? = null
    val clientSecret get() = data?.clientSecret
    val card get() = data?.card
    var paymentMethodId: String? = null
        private set

    init {
        setObserver(cards.requestsObserver.createObserver(this))
    }

    fun requestCardAdd(card: Card, billingCountryCode: String, billingPostcode: String, setDefaultCard: Boolean) {
        requestCardAddStaff(card, card.name, billingCountryCode, null, null, null, billingPostcode, null, setDefaultCard)
    }

    private fun requestCardAddStaff(
        card: Card, name: String?, billingCountryCode: String, city: String?, line1: String?, line2: String?,
        billingPostcode: String, state: String?, setDefaultCard: Boolean
    ) {
        // While isUpdating reports a request in progress, further calls are ignored, so a repeated
        // tap cannot start a second card creation.
        if (isUpdating()) return
        // The block ends with the callback itself, which is Abortable, so whatever receives the
        // block's result can set isAborted and make late Stripe answers be ignored.
        stripe.requestStripeKeyIfRequired(this) {
            object : CreatePaymentMethodCallback() {
                override fun onError(e: Exception) {
                    if (isAborted) return
                    // Connection failures become a plain network error and are not logged; any
                    // other Stripe exception is logged with card details and passed on as a
                    // RequestError carrying its message.
                    if (e is APIConnectionException) {
                        fireNetworkError()
                    } else {
                        val message = e.localizedMessage
                        logCardAddError(message, card, setDefaultCard)
                        fireError(RequestError(message))
                    }
                }

                override fun onSuccess(result: PaymentMethod) {
                    if (isAborted) return
                    paymentMethodId = result.id
                    // Second step: the new payment method id is sent to the server through the
                    // private overload.
                    requestCardAddStaff(paymentMethodId!!, setDefaultCard, card)
                }
            }.also {
                // From the public overload only country and postcode are filled; city, both lines
                // and state are null here.
                val builder = Address.Builder()
                    .setCountry(billingCountryCode)
                    .setCity(city)
                    .setLine1(line1)
                    .setLine2(line2)
                    .setPostalCode(billingPostcode)
                    .setState(state)
                // expMonth and expYear are asserted non-null, so the Card must have both set
                // before this call or it throws.
                App.injector.stripe.stripeApi!!.createPaymentMethod(
                    PaymentMethodCreateParams.createCard(
                        CardParams(
                            card.numberNormalized, card.expMonth!!, card.expYear!!,
                            card.cvc, name, builder.build()
                        )
                    ),
                    callback = it
                )
            }
        }
    }

    /**
     * Entry point when a Stripe payment method already exists, skipping card creation at Stripe.
     */
    fun requestCardAdd(paymentMethodId: String, setDefaultCard: Boolean, card: Card) {
        if (isUpdating()) return
        requestCardAddStaff(paymentMethodId, setDefaultCard, card)
    }

    private fun requestCardAddStaff(paymentMethodId: String, setDefaultCard: Boolean, card: Card) {
        continueRequest(App.injector.webClient.requestCardAdd(paymentMethodId, setDefaultCard,
            object : RequestHandlerBaseResponse<CardAddResponse>(CardAddResponse::class.java, this) {
                override fun onReceiveValidResult(body: CardAddResponse) {
                    data = body
                    body.card?.also {
                        // Read before addCard, because addCard aborts the cards request whenever
                        // the list is loaded; a fetch interrupted that way is restarted just
                        // below.
                        val updating = cards.cardsRequest.isUpdating()
                        App.injector.checkout.lastPaymentMethod.selectCard(it.id)
                        cards.cardsRequest.addCard(it)
                        if (updating) {
                            cards.cardsRequest.abort()
                            cards.cardsRequest.requestCards()
                        }
                    }
                    stopRequest()
                }
                override fun onError(error: RequestError) {
                    // Network errors skip logging; every error still clears and refetches the
                    // cards list so it matches the server after a failed add.
                    if (!error.isNetworkError) {
                        logCardAddError(error.toPrintableString(), card, setDefaultCard)
                    }
                    cards.cardsRequest.clearAndRequestCards()
                    super.onError(error)
                }
            }))
    }

    /**
     * Logs under the card_add tag with brand, holder name, last four digits and the default flag
     * only, never the full number or CVC.
     */
    private fun logCardAddError(message: String?, card: Card, setDefaultCard: Boolean) {
        LogUtils.logError("card_add", message, mapOf("type" to card.brand.displayName,
            "name" to card.name, "last4" to card.last4,
            "setDefaultCard" to setDefaultCard.toString()))
    }

    /**
     * Once abort is called the flag stays set, and both Stripe callbacks return early on it.
     */
    private abstract class CreatePaymentMethodCallback : ApiResultCallback<PaymentMethod>, Abortable {
        var isAborted = false
            private set

        override fun abort() {
            isAborted = true
        }
    }
}
