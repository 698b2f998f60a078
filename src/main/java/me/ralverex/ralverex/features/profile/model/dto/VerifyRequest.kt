/*
 * Moshi JSON body holding a single code string, sent under the key code.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class VerifyRequest(val code: String)
