/*
 * Response mapped by Moshi whose JSON id becomes cartItemId, alongside the error field inherited
 * from BaseResponse.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

@JsonClass(generateAdapter = true)
class CartItemAddResponse(
        @param:Json(name = "id") val cartItemId: Long
) : BaseResponse()
