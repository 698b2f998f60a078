/*
 * One email string, carried through JSON by a Moshi-generated adapter.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SubscriptionUpdateRequest(val email: String)
