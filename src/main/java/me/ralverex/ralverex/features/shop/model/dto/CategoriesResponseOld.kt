/*
 * Response mapped by Moshi carrying CategoryOld entries from the JSON collection array, marked
 * CollectionWithoutNulls, plus BaseResponse's error field.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class CategoriesResponseOld(
        @CollectionWithoutNulls @param:Json(name = "collection") val categories: List<CategoryOld>
) : BaseResponse()
