/*
 * Reads and writes BonusPointsInfoResponse. The collection array is decoded through a
 * List<BonusPointsInfo> adapter obtained from Moshi, and the optional error object through
 * BaseResponse.Error's adapter. error is not a constructor parameter, so it is assigned onto the
 * finished object afterwards, and only if its key appeared.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class BonusPointsInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BonusPointsInfoResponse>() {
    /**
     * Index 0 is collection and index 1 is error, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("collection", "error")

    private val listOfBonusPointsInfoAdapter: JsonAdapter<List<BonusPointsInfo>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, BonusPointsInfo::class.java), emptySet(), "items")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(
        BaseResponse.Error::class.java, emptySet(), "error")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("BonusPointsInfoResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BonusPointsInfoResponse {
        var items: List<BonusPointsInfo>? = null
        var error: BaseResponse.Error?
        // The error may be explicitly null, so remember whether it was present at all
        var errorSet = false
        error = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // filterNotNull removes null elements, so [a, null, b] becomes [a, b]. Only a
                    // null or missing collection fails.
                    items = listOfBonusPointsInfoAdapter.fromJson(reader)?.filterNotNull()
                    if (items == null) {
                        throw Util.unexpectedNull("items", "collection", reader)
                    }
                }
                1 -> {
                    error = nullableErrorAdapter.fromJson(reader)
                    errorSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BonusPointsInfoResponse(
            items = items ?: throw Util.missingProperty("items", "collection", reader)
        ).apply {
            // When the key was absent, error keeps whatever default BaseResponse gives it instead
            // of being overwritten with null.
            if (errorSet) {
                this.error = error
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: BonusPointsInfoResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("collection")
        listOfBonusPointsInfoAdapter.toJson(writer, value.items)
        // Written even when error is null; the writer's serializeNulls setting decides whether the
        // pair is emitted.
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
