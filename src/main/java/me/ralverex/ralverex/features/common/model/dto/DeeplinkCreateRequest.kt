/*
 * Holds a title, a description, an image URL (JSON key image_url) and a string attribute map, to
 * be serialized to JSON.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeeplinkCreateRequest(
  val title: String,
  val description: String,
  @Json(name = "image_url") val imageUrl: String,
  val attributes: Map<String, String>,
)
