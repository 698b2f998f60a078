/*
 * Describes a Moshi-mapped response: the JSON key "collection" maps to dictionary, a list of
 * variants with id, name and grouped keyword lists, both lists excluding nulls.
 */
package me.ralverex.ralverex.features.keyboard.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import me.ralverex.ralverex.features.common.model.utils.CollectionWithoutNulls

@JsonClass(generateAdapter = true)
class DictionaryResponse(
  @Json(name = "collection") @field:CollectionWithoutNulls val dictionary: List<Variant>
) {

  @JsonClass(generateAdapter = true)
  class Variant(
    @field:CollectionWithoutNulls val keywords: List<List<String>>,
    val name: String,
    val id: Long
  )
}
