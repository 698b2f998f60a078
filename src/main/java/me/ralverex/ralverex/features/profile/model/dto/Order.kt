/*
 * Describes one customer order decoded from JSON by a Moshi-generated adapter, with snake_case
 * keys mapped to properties through @Json. The status text and the date wrappers are stored as
 * received. Getters further down turn them into a Status enum and Calendar values, recomputing
 * them on every access. The nested products hold the images that imageUrl reads.
 */
package me.ralverex.ralverex.features.profile.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.Calendar

import me.ralverex.ralverex.features.common.model.utils.CollectionIsNotEmptyAndWithoutNulls
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ

@JsonClass(generateAdapter = true)
class Order(
        val id: Long,
        @Json(name = "customer_order_id") val customerOrderId: String,
        @Json(name = "status") val statusStr: String,
        @Json(name = "created") val createdTime: DateYYYYMMDDTHHMMSS_SSSZ,
        @Json(name = "accepted") val acceptedTime: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "dispatched") val dispatchedTime: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "payment_expired") val expiredTime: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "min_delivery_date") val minDeliveryTime: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "max_delivery_date") val maxDeliveryTime: DateYYYYMMDDTHHMMSS_SSSZ?,
        @Json(name = "has_tracking_number") val hasTrackingNumber: Boolean,
        @Json(name = "tracking_number") val trackingNumber: String?,
        @Json(name = "tracking_url") val trackingUrl: String?,
        @Json(name = "delivery_address_str") val deliveryAddress: String?,
        @CollectionIsNotEmptyAndWithoutNulls
        val products: List<Product>,
        val country: String
) {
    /**
     * One ordered item, decoded by its own generated adapter: a name plus the image URLs read from
     * "image_urls".
     */
    @JsonClass(generateAdapter = true)
    data class Product(
            val name: String,
            @CollectionIsNotEmptyAndWithoutNulls
            @Json(name = "image_urls")
            val imageUrls: List<String>
    )

    enum class Status {
        Pending,
        Placed,
        Processing,
        Processed,
        Completed,
        Declined,
        Expired,
        Refunded,
        Unconfirmed,
        Unknown
    }

    /**
     * Matches the raw text exactly and case-sensitively, so "placed" gives Placed but "Placed" or
     * any unlisted value gives Unknown. Two spellings both give Unconfirmed. No input gives
     * Pending except the exact text "pending".
     */
    val status: Status get() = when (statusStr) {
        "placed" -> Status.Placed
        "processing" -> Status.Processing
        "declined" -> Status.Declined
        "processed" -> Status.Processed
        "completed" -> Status.Completed
        "expired" -> Status.Expired
        "refunded" -> Status.Refunded
        "uncorfimed", "unconfirmed" -> Status.Unconfirmed
        "pending" -> Status.Pending
        else -> Status.Unknown
    }

    /**
     * Each getter reads calendar from its wrapper on every call. The nullable ones give null when
     * that date was absent from the JSON.
     */
    val createdTime_2: Calendar get() = createdTime.calendar
    val acceptedTime_2: Calendar? get() = acceptedTime?.calendar
    val dispatchedTime_2: Calendar? get() = dispatchedTime?.calendar
    val expiredTime_2: Calendar? get() = expiredTime?.calendar
    val minDeliveryTime_2: Calendar? get() = minDeliveryTime?.calendar
    val maxDeliveryTime_2: Calendar? get() = maxDeliveryTime?.calendar

    /**
     * Takes the first image of the first product. It throws IndexOutOfBoundsException if products
     * is empty or if that product has no image URLs.
     */
    val imageUrl: String
        get() = products[0].imageUrls[0]
}
