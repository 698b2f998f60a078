/*
 * Maps SubscriptionUpdateResponse to and from JSON with the keys client_secret and error. The
 * error value belongs to the inherited BaseResponse. Only the secret goes through the constructor,
 * so fromJson collects both values, constructs the object, and then assigns error. toJson writes
 * both keys from the object's properties.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import me.ralverex.ralverex.features.common.model.dto.BaseResponse

class SubscriptionUpdateResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SubscriptionUpdateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
    "client_secret", "error")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "stripeClientSecret")
  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter<BaseResponse.Error?>(BaseResponse.Error::class.java, emptySet(), "error")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("SubscriptionUpdateResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): SubscriptionUpdateResponse {
    reader.beginObject()
    var stripeClientSecret: String? = null
    var error: BaseResponse.Error? = null
    // Presence is tracked separately from the value. An explicit null error in the JSON still
    // overwrites whatever error holds after construction, while an absent key leaves it untouched.
    var error_set = false

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null or missing client_secret is accepted and reaches the constructor as null.
        0 -> stripeClientSecret = nullableStringAdapter.fromJson(reader)
        1 -> {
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
    reader.endObject()
    val result = SubscriptionUpdateResponse(
        stripeClientSecret = stripeClientSecret
    )
    // Error is not a constructor parameter, so it can only be applied to the finished object.
    if (error_set) {
      result.error = error
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value: SubscriptionUpdateResponse?) {
    if (value == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("client_secret")
    nullableStringAdapter.toJson(writer, value.stripeClientSecret)
    writer.name("error")
    nullableErrorAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
