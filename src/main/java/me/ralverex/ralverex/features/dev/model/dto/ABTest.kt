/*
 * Moshi model for one A/B test from the server, mapping snake_case JSON keys to properties; only
 * task_id may be null or absent.
 */
package me.ralverex.ralverex.features.dev.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

/**
 * With generateAdapter, Moshi looks up ABTestJsonAdapter by name for this class.
 */
@JsonClass(generateAdapter = true)
class ABTest(
        val name: String,
        val description: String,
        @Json(name = "task_id") val task: String?,
        @field:CollectionIsNotEmptyAndWithoutNulls
        @Json(name = "ab_segments") val segments: List<Int>,
        @Json(name = "started") val startedTime: DateYYYYMMDDTHHMMSS_SSSZ
)
