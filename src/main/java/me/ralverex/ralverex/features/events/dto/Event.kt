/*
 * Event record carried as JSON, with attributes under "data" and userId under "user_id"; only
 * those two may be null.
 */
package me.ralverex.ralverex.features.events.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Event(
    val name: String,

    @Json(name = "data") val attributes: Map<String, String>?,

    @Json(name = "user_id") val userId: Long?,

    val created: String,
)
