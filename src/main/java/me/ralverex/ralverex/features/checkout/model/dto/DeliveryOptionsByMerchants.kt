package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeliveryOptionsByMerchants {
    /**
     * Not a constructor parameter, so the generated adapter ignores this map and always writes {}.
     */
    val deliveryOptionsByMerchants: MutableMap<Long, Long> = HashMap() // Cart merchant id / Delivery option id
}
