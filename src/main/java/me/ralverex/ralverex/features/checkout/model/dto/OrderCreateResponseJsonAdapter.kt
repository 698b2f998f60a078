/*
 * Converts OrderCreateResponse to and from JSON, delegating each field to a Moshi adapter for its
 * type. The six constructor fields are read into locals and passed to the constructor. error is
 * not a constructor parameter, so it is read separately and assigned to the inherited property
 * after construction. toJson writes all seven keys, including error.
 */
package me.ralverex.ralverex.features.checkout.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.profile.model.dto.Subscription

internal class OrderCreateResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OrderCreateResponse>() {
  /**
   * Index 6, error, belongs to BaseResponse rather than to this class's constructor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("order", "subscription",
      "coffee_points_count", "is_bundle_offer_available", "bonus_points", "client_secret", "error")

  private val nullableOrderTypeAdapter: JsonAdapter<OrderType?> = moshi.adapter(OrderType::class.java,
      emptySet(), "order")

  private val nullableSubscriptionAdapter: JsonAdapter<Subscription?> =
      moshi.adapter(Subscription::class.java, emptySet(), "subscription")

  /**
   * Shared by coffee_points_count and bonus_points.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "coffeeStickersCount")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isBundleOfferAvailable")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "clientSecret")

  private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> =
      moshi.adapter(BaseResponse.Error::class.java, emptySet(), "error")

  /**
   * A null value throws; wrap the adapter with nullSafe() to allow writing null.
   */
  override fun toJson(writer: JsonWriter, value_: OrderCreateResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("order")
    nullableOrderTypeAdapter.toJson(writer, value_.order)

    writer.name("subscription")
    nullableSubscriptionAdapter.toJson(writer, value_.subscription)

    writer.name("coffee_points_count")
    nullableIntAdapter.toJson(writer, value_.coffeeStickersCount)

    writer.name("is_bundle_offer_available")
    nullableBooleanAdapter.toJson(writer, value_.isBundleOfferAvailable)

    writer.name("bonus_points")
    nullableIntAdapter.toJson(writer, value_.bonusPoints)

    writer.name("client_secret")
    nullableStringAdapter.toJson(writer, value_.clientSecret)

    writer.name("error")
    nullableErrorAdapter.toJson(writer, value_.error)

    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(").append("OrderCreateResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): OrderCreateResponse {
    var order: OrderType? = null
    var subscription: Subscription? = null
    var coffeeStickersCount: Int? = null
    var isBundleOfferAvailable: Boolean? = null
    var bonusPoints: Int? = null
    var clientSecret: String? = null
    var error: BaseResponse.Error? = null
    // Records whether the error key appeared at all. An absent key leaves the property as
    // construction set it, while an explicit JSON null still assigns null.
    var hasError = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Absent keys simply leave their locals null. No presence mask is needed because the
        // constructor declares no defaults.
        0 -> {
          order = nullableOrderTypeAdapter.fromJson(reader)
        }
        1 -> {
          subscription = nullableSubscriptionAdapter.fromJson(reader)
        }
        2 -> {
          coffeeStickersCount = nullableIntAdapter.fromJson(reader)
        }
        3 -> {
          isBundleOfferAvailable = nullableBooleanAdapter.fromJson(reader)
        }
        4 -> {
          bonusPoints = nullableIntAdapter.fromJson(reader)
        }
        5 -> {
          clientSecret = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          error = nullableErrorAdapter.fromJson(reader)
          hasError = true
        }
      }
    }
    reader.endObject()
    return OrderCreateResponse(
        order = order,
        subscription = subscription,
        coffeeStickersCount = coffeeStickersCount,
        isBundleOfferAvailable = isBundleOfferAvailable,
        bonusPoints = bonusPoints,
        clientSecret = clientSecret
    ).also {
      // The assignment happens in also because error is a settable property of BaseResponse, not a
      // constructor argument.
      if (hasError) {
        it.error = error
      }
    }
  }
}
