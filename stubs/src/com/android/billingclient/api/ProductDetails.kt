// A stand-in for Play Billing's product details, because the billing library is replaced here (see
// BillingClient.kt). They are read from products.json, which stands for the products set up in the
// Play Console: each subscription's offers (a base plan, with an offer id unless it is the base
// plan's own offer) and their pricing phases in order (a free trial first).
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

class ProductDetails private constructor(val productId: String, internal val productType: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {

    class SubscriptionOfferDetails internal constructor(val basePlanId: String, val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

    internal companion object {
        /** The Play Console's products, with each price formatted for the device's locale. */
        val catalog: List<ProductDetails> by lazy {
            val json = ProductDetails::class.java.getResourceAsStream("products.json")!!.bufferedReader().use { it.readText() }
            JSONArray(json).objects().map { product ->
                val productId = product.getString("productId")
                ProductDetails(productId, product.getString("productType"), product.getJSONArray("offers").objects().map { offer ->
                    val basePlanId = offer.getString("basePlanId")
                    val offerId = if (offer.isNull("offerId")) null else offer.getString("offerId")
                    SubscriptionOfferDetails(basePlanId, offerId, "$productId/$basePlanId/${offerId.orEmpty()}",
                        PricingPhases(offer.getJSONArray("pricingPhases").objects().map { phase ->
                            val price = BigDecimal(phase.getString("price"))
                            val currency = phase.getString("currency")
                            val format = NumberFormat.getCurrencyInstance().apply { this.currency = Currency.getInstance(currency) }
                            PricingPhase(format.format(price), price.movePointRight(6).toLong(), currency)
                        }))
                })
            }
        }

        private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    }
}
