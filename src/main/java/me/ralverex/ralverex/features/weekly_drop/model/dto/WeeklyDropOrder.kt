/*
 * Holds one weekly drop order read from JSON: product id, name, image URL, sender and delivery
 * address, plus the error field it inherits from BaseResponse.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class WeeklyDropOrder(
        @Json(name = "product_id") val productId: Long,
        @Json(name = "product_name") val productName: String,
        @Json(name = "image_url") val imageUrl: String,
        val sender: String,
        @Json(name = "delivery_address") val deliveryAddress: String
) : BaseResponse()
