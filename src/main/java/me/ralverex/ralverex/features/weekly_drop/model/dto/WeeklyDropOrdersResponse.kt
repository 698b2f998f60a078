/*
 * Wraps the list of weekly drop orders from one response together with the inherited error field;
 * WeeklyDropOrdersResponseJsonAdapter reads and writes it.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls

@JsonClass(generateAdapter = true)
class WeeklyDropOrdersResponse(
        @field:CollectionIsNotEmptyAndWithoutNulls val orders: List<WeeklyDropOrder>
) : BaseResponse()
