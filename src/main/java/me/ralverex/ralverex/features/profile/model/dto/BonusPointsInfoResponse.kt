/*
 * Response wrapper whose collection key holds the bonus-point entries. Its adapter removes null
 * list elements and fills the error field inherited from BaseResponse.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class BonusPointsInfoResponse(
    @Json(name = "collection")
    @field:CollectionWithoutNulls
    val items: List<BonusPointsInfo>
) : BaseResponse()
