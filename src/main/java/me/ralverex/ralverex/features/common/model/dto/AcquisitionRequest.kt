/*
 * Request body carrying one required acquisition source string, sent under the key
 * acquisition_source_v2.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AcquisitionRequest(
	@Json(name = "acquisition_source_v2")
	val acquisitionSource: String
)
