/*
 * JSON body read and written by Moshi, holding a product id, a product modification id and a
 * nullable category id under snake_case keys.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CartItemAddRequest(
        @param:Json(name = "product_id") val productId: Long,
        @param:Json(name = "product_modification_id") val productModificationId: Long,
        @param:Json(name = "category_id") val categoryId: Long?
)
