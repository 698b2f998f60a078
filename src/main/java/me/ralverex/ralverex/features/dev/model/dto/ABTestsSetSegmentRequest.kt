/*
 * Request body carrying the A/B segment number under ab_segment.
 */
package me.ralverex.ralverex.features.dev.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ABTestsSetSegmentRequest(@Json(name = "ab_segment") val segment: Int)
