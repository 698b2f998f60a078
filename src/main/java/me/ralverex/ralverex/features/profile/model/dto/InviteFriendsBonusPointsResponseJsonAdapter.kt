/*
 * Maps InviteFriendsBonusPointsResponse to and from JSON with the keys invited_users, bonus_points
 * and error. fromJson makes one pass over the object and matches each key by its index in options.
 * Both counts must appear with non-null values, or an exception is thrown. error is copied onto
 * the finished object only when present. toJson writes all three keys in a fixed order.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class InviteFriendsBonusPointsResponseJsonAdapter(
		moshi: Moshi
) : JsonAdapter<InviteFriendsBonusPointsResponse>() {

	/**
	 * Indexes 0, 1 and 2 here drive the when branches below, so reordering this list without
	 * changing the branches would store values in the wrong fields.
	 */
	private val options = JsonReader.Options.of("invited_users", "bonus_points", "error")

	/**
	 * One Int adapter serves both counts, because each is a non-null Int.
	 */
	private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "invitedUsersCount")

	private val nullableErrorAdapter = moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

	override fun toString(): String {
		val sb = StringBuilder(54)
		sb.append("GeneratedJsonAdapter(").append("InviteFriendsBonusPointsResponse").append(')')
		return sb.toString()
	}

	override fun fromJson(reader: JsonReader): InviteFriendsBonusPointsResponse {
		var invitedUsersCount: Int? = null
		var bonusPoints: Int? = null
		var error: BaseResponse.Error? = null
		var error_set = false

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					invitedUsersCount = intAdapter.fromJson(reader)
					// For example, {"invited_users": null} throws here and names both
					// invitedUsersCount and invited_users. Leaving the key out instead reaches the
					// missingProperty check at construction.
					if (invitedUsersCount == null) throw Util.unexpectedNull("invitedUsersCount", "invited_users", reader)
				}
				1 -> {
					bonusPoints = intAdapter.fromJson(reader)
					if (bonusPoints == null) throw Util.unexpectedNull("bonusPoints", "bonus_points", reader)
				}
				2 -> {
					error = nullableErrorAdapter.fromJson(reader)
					error_set = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		// The constructor runs only after endObject, so a malformed object fails before any result
		// exists.
		reader.endObject()
		@Suppress("NON_NULL_RETURN_VALUE")
		val result = InviteFriendsBonusPointsResponse(
				invitedUsersCount = invitedUsersCount ?: throw Util.missingProperty("invitedUsersCount", "invited_users", reader),
				bonusPoints = bonusPoints ?: throw Util.missingProperty("bonusPoints", "bonus_points", reader)
		)
		// error_set separates an absent key from an explicit null: {"error": null} assigns null,
		// while a missing key leaves the inherited value untouched.
		if (error_set) result.error = error
		return result
	}

	override fun toJson(writer: JsonWriter, value_: InviteFriendsBonusPointsResponse?) {
		if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("invited_users")
		intAdapter.toJson(writer, value_.invitedUsersCount)
		writer.name("bonus_points")
		intAdapter.toJson(writer, value_.bonusPoints)
		writer.name("error")
		// error is written even when it is null, and its handling is left to nullableErrorAdapter.
		nullableErrorAdapter.toJson(writer, value_.error)
		writer.endObject()
	}
}
