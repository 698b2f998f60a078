/*
 * Models one weekly-drop product parsed from JSON by Moshi, and derives from it a trimmed list of
 * extra images and a total image count. The product can be turned into a ProductInStore.
 * Parcelling goes through the nested WeeklyDropProductParcelable: it copies every field from a
 * product, and toProduct rebuilds one, which runs the image trimming again. DeliveryOptions and
 * the date wrappers are written inline inside that parcel, so every writeToParcel and its matching
 * createFromParcel must keep the same field order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import me.ralverex.ralverex.features.shop.model.dto.ProductInStore
import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.utils.DateYYYYMMDDTHHMMSS_SSSZ
import java.math.BigDecimal
import java.util.Calendar
import kotlin.math.min

/**
 * _imageUrls is a plain constructor parameter, not a property, so only the init block sees the raw
 * list; everything else sees the trimmed imageUrls.
 */
@JsonClass(generateAdapter = true)
class WeeklyDropProduct (

    val id: Long,

    @Json(name = "drop_id")
    val dropId: Long,

    val name: String,

    val description: String,

    @Json(name = "merchant_id")
    val merchantId: Long,

    @Json(name = "modification_id")
    val modificationId: Long,

    val price: BigDecimal,

    @Json(name = "subtotal_price")
    val subtotalPrice: BigDecimal?,

    @Json(name = "total_price")
    val totalPrice: BigDecimal,

    @Json(name = "delivery_options")
    val delivery: DeliveryOptions,

    @Json(name = "is_claimed")
    val isClaimed: Boolean,

    @Json(name = "claimed_count")
    val claimedCount: Int,

    @Json(name = "image_url")
    val imageUrl: String, //first image

    @Json(name = "image_urls")
    _imageUrls: List<String>?,

    @Json(name = "sent_gift_count")
    val giftSentCount: Int,

    @Json(name = "published")
    val publishedTime_: DateYYYYMMDDTHHMMSS_SSSZ,

    @Json(name = "expired")
    val expiredTime_: DateYYYYMMDDTHHMMSS_SSSZ?,

) {

    /**
     * These getters read through delivery on every access, so they always match the nested
     * DeliveryOptions.
     */
    val deliveryId: Long get() = delivery.id
    val deliveryPrice: BigDecimal get() = delivery.price
    val deliveryDiscount: BigDecimal get() = delivery.discount

    /**
     * Extra images only, never including imageUrl, with at most 7 entries; null when the JSON gave
     * no image_urls.
     */
    val imageUrls: List<String>?
    val imagesCount: Int

    init {

        //drop copies of the main image_url from the extra images
        imageUrls = _imageUrls.let {
            // filterNot drops every copy of the main image, not just the first. For example,
            // ["a","b","a","c"] with imageUrl "a" gives ["b","c"], so imagesCount is 3.
            if (it != null && it.contains(imageUrl)) {
                it.filterNot { image -> image == imageUrl }
            } else {
                it
            }
        }?.let {
            //keep at most 7 extra images
            val maxCount = min(it.size, 7)
            // The cap applies after duplicate removal. Nine distinct extras keep the first seven,
            // giving imagesCount 8.
            it.subList(0, maxCount)
        }

        //all received extra images plus the main image
        imagesCount = (imageUrls?.size ?: 0) + 1
    }

    /**
     * Position 0 is the main image and position n maps to imageUrls[n - 1], so callers must keep
     * imgPos between 0 and imagesCount - 1. When imageUrls is null, only 0 is valid.
     */
    fun getImageUrlByImagePos(imgPos: Int): String {
        return if (imgPos == 0) imageUrl else imageUrls!![imgPos - 1]
    }

    /**
     * True unless ShopUtils.isPriceZeroOrNull reports subtotalPrice as zero or null.
     */
    fun hasSubtotalPrice(): Boolean = !ShopUtils.isPriceZeroOrNull(subtotalPrice)

    /**
     * The Calendar is taken from the wrapper on each read.
     */
    val publishedTime: Calendar get() = publishedTime_.calendar

    /**
     * Null when the JSON carried no expired value.
     */
    val expiredTime: Calendar? get() = expiredTime_?.calendar

    fun toProductInStore(): ProductInStore {
        return ProductInStore(this)
    }

    /**
     * Parcelled as id, price, discount in that order; createFromParcel reads them back in the same
     * order and casts the serialized values to BigDecimal.
     */
    @JsonClass(generateAdapter = true)
    class DeliveryOptions (
        val id: Long,
        val price: BigDecimal,
        val discount: BigDecimal
    ) : Parcelable {

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeLong(id)
                writeSerializable(price)
                writeSerializable(discount)
            }
        }

        companion object CREATOR : Parcelable.Creator<DeliveryOptions> {
            override fun createFromParcel(p: Parcel): DeliveryOptions {
                return DeliveryOptions(
                    p.readLong(),
                    p.readSerializable() as BigDecimal,
                    p.readSerializable() as BigDecimal
                )
            }

            override fun newArray(size: Int): Array<DeliveryOptions?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Mirrors the product's fields, but keeps the raw date wrappers and the already trimmed image
     * list, so a round trip through a parcel loses nothing the product exposes.
     */
    class WeeklyDropProductParcelable (
        val id: Long,
        val dropId: Long,
        val name: String,
        val description: String,
        val merchantId: Long,
        val modificationId: Long,
        val price: BigDecimal,
        val subtotalPrice: BigDecimal?,
        val totalPrice: BigDecimal,
        val delivery: DeliveryOptions,
        val isClaimed: Boolean,
        val claimedCount: Int,
        val imageUrl: String,
        val imageUrls: List<String>?,
        val giftSentCount: Int,
        val publishedTime: DateYYYYMMDDTHHMMSS_SSSZ,
        val expiredTime: DateYYYYMMDDTHHMMSS_SSSZ?
    ) : Parcelable {

        /**
         * Copies the trimmed imageUrls, not the raw JSON list, together with the underscore date
         * fields.
         */
        constructor(product: WeeklyDropProduct) : this(
            id = product.id,
            dropId = product.dropId,
            name = product.name,
            description = product.description,
            merchantId = product.merchantId,
            modificationId = product.modificationId,
            price = product.price,
            subtotalPrice = product.subtotalPrice,
            totalPrice = product.totalPrice,
            delivery = product.delivery,
            isClaimed = product.isClaimed,
            claimedCount = product.claimedCount,
            imageUrl = product.imageUrl,
            imageUrls = product.imageUrls,
            giftSentCount = product.giftSentCount,
            publishedTime = product.publishedTime_,
            expiredTime = product.expiredTime_
        )

        /**
         * As a member extension, this can only be called where a WeeklyDropProductParcelable
         * instance is in scope as a receiver.
         */
        fun WeeklyDropProduct.toParcelable(): WeeklyDropProductParcelable {
            return WeeklyDropProductParcelable(this)
        }

        /**
         * The copied list already lacks the main image and has at most 7 entries, so the init
         * block leaves it unchanged.
         */
        fun toProduct(): WeeklyDropProduct {
            return WeeklyDropProduct(
                id = this.id,
                dropId = this.dropId,
                name = this.name,
                description = this.description,
                merchantId = this.merchantId,
                modificationId = this.modificationId,
                price = this.price,
                subtotalPrice = this.subtotalPrice,
                totalPrice = this.totalPrice,
                delivery = this.delivery,
                isClaimed = this.isClaimed,
                claimedCount = this.claimedCount,
                imageUrl = this.imageUrl,
                _imageUrls = this.imageUrls,
                giftSentCount = this.giftSentCount,
                publishedTime_ = this.publishedTime,
                expiredTime_ = this.expiredTime
            )
        }

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeLong(id)
                writeLong(dropId)
                writeString(name)
                writeString(description)
                writeLong(merchantId)
                writeLong(modificationId)
                writeSerializable(price)
                // subtotalPrice may be null; writeSerializable accepts it and the reader casts it
                // back to BigDecimal?.
                writeSerializable(subtotalPrice)
                writeSerializable(totalPrice)
                // Written inline with no null marker because delivery is non-null; the reader
                // calls DeliveryOptions.createFromParcel at the same position.
                delivery.writeToParcel(parcel, flags)
                // Stored as 1 or 0 and read back as readInt() != 0.
                writeInt(if (isClaimed) 1 else 0)
                writeInt(claimedCount)
                writeString(imageUrl)
                // A null list is written as a -1 length, and createStringArrayList turns that back
                // into null, so no separate marker is needed.
                writeStringList(imageUrls)
                writeInt(giftSentCount)
                publishedTime.writeToParcel(parcel, flags)

                // The int flag tells the reader whether a date follows, since the optional date is
                // skipped entirely when null.
                if (expiredTime == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    expiredTime.writeToParcel(parcel, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<WeeklyDropProductParcelable> {
            /**
             * Every read must follow the exact order of writeToParcel above; a single swapped or
             * missing read shifts all later fields.
             */
            override fun createFromParcel(p: Parcel): WeeklyDropProductParcelable {
                return WeeklyDropProductParcelable(
                    p.readLong(),
                    p.readLong(),
                    p.readString()!!,
                    p.readString()!!,
                    p.readLong(),
                    p.readLong(),
                    p.readSerializable() as BigDecimal,
                    p.readSerializable() as BigDecimal?,
                    p.readSerializable() as BigDecimal,
                    DeliveryOptions.createFromParcel(p),
                    p.readInt() != 0,
                    p.readInt(),
                    p.readString()!!,
                    p.createStringArrayList(),
                    p.readInt(),
                    DateYYYYMMDDTHHMMSS_SSSZ.CREATOR.createFromParcel(p) as DateYYYYMMDDTHHMMSS_SSSZ,
                    if (p.readInt() == 0) null else DateYYYYMMDDTHHMMSS_SSSZ.CREATOR.createFromParcel(p) as DateYYYYMMDDTHHMMSS_SSSZ
                )
            }

            override fun newArray(size: Int): Array<WeeklyDropProductParcelable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
