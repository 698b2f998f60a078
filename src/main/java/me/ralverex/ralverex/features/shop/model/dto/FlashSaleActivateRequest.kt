/*
 * Request body carrying one flag under the key flash_sale_activated, which defaults to true when
 * omitted.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FlashSaleActivateRequest(
    @Json(name = "flash_sale_activated") val flashSaleActivated: Boolean = true
)
