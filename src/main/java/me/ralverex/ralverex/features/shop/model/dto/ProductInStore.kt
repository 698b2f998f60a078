/*
 * Holds a shop product that Moshi reads from snake_case keys, along with a Parcelable mirror used
 * to pass the product through Android Parcels. ProductInStore keeps the main image out of the
 * extra image list and counts images from that list. It resolves images by position and forwards
 * delivery details, and it can also be built from a WeeklyDropProduct. ProductInStoreParcelable
 * copies every constructor field and converts back. Its writeToParcel and Creator must handle the
 * fields in the same order.
 */
package me.ralverex.ralverex.features.shop.model.dto

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.math.BigDecimal

import me.ralverex.ralverex.features.shop.view.ShopUtils
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct.DeliveryOptions

@JsonClass(generateAdapter = true)
class ProductInStore(
    val id: Long,
    @Json(name = "drop_id") val dropId: Long?,
    val name: String,
    val description: String,
    @Json(name = "merchant_id") val merchantId: Long,
    @Json(name = "modification_id") val modificationId: Long,
    val price: BigDecimal,
    @Json(name = "subtotal_price") val subtotalPrice: BigDecimal?,
    @Json(name = "total_price") val totalPrice: BigDecimal,
    @Json(name = "delivery_options") val delivery: DeliveryOptions,
    @Json(name = "image_url") val imageUrl: String,
    @Json(name = "image_urls") imageUrls: List<String>?,
    val tagDevelopment: String? = null
) {
  /**
   * Every copy of the main image is removed from the list, so it is counted only once; for example
   * imageUrl "a" with [a, b, a] becomes [b]. A null list stays null.
   */
  val imageUrls = if (imageUrls == null) null else
    if (imageUrl in imageUrls) imageUrls.filterNot { it == imageUrl } else
      imageUrls

  /**
   * The main image plus the extra ones: [b] gives 2, and a null list gives 1.
   */
  val imagesCount = 1 + (this.imageUrls?.size ?: 0)

  /**
   * tagDevelopment is not passed, so it takes its null default.
   */
  constructor(
      product: WeeklyDropProduct
  ) : this(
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
      imageUrl = product.imageUrl,
      imageUrls = product.imageUrls
  )

  val deliveryId get() = delivery.id

  val deliveryPrice get() = delivery.price

  val deliveryDiscount get() = delivery.discount

  /**
   * Position 0 is the main image and position n maps to imageUrls[n - 1]. Callers must keep
   * imagePos below imagesCount.
   */
  fun getImageUrlByImagePos(imagePos: Int) = if (imagePos == 0) imageUrl else imageUrls!![imagePos - 1]

  fun hasSubtotalPrice() = !ShopUtils.isPriceZeroOrNull(subtotalPrice)


  class ProductInStoreParcelable(
      val id: Long,
      val dropId: Long?,
      val name: String,
      val description: String,
      val merchantId: Long,
      val modificationId: Long,
      val price: BigDecimal,
      val subtotalPrice: BigDecimal?,
      val totalPrice: BigDecimal,
      val delivery: DeliveryOptions,
      val imageUrl: String,
      val imageUrls: List<String>?,
      val tagDevelopment: String?
  ) : Parcelable {
    // Copies the list after duplicates were removed; the filter in toProduct then finds nothing to
    // remove.
    constructor(
        product: ProductInStore
    ) : this(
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
        imageUrl = product.imageUrl,
        imageUrls = product.imageUrls,
        tagDevelopment = product.tagDevelopment
    )

    fun ProductInStore.toParcelable() = ProductInStoreParcelable(this)

    fun toProduct() = ProductInStore(
        id = id,
        dropId = dropId,
        name = name,
        description = description,
        merchantId = merchantId,
        modificationId = modificationId,
        price = price,
        subtotalPrice = subtotalPrice,
        totalPrice = totalPrice,
        delivery = delivery,
        imageUrl = imageUrl,
        imageUrls = imageUrls,
        tagDevelopment = tagDevelopment
    )

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
      writeLong(id)
      // A nullable Long is written as a flag int (0 for null, 1 for present) and then its value;
      // the Creator reads the flag first.
      if (dropId == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeLong(dropId)
      }
      writeString(name)
      writeString(description)
      writeLong(merchantId)
      writeLong(modificationId)
      writeSerializable(price)
      writeSerializable(subtotalPrice)
      writeSerializable(totalPrice)
      // The delivery fields are written inline at this point, and DeliveryOptions.CREATOR reads
      // them back from the same position.
      delivery.writeToParcel(dest, flags)
      writeString(imageUrl)
      // A null list is written so that createStringArrayList returns null on the reading side.
      writeStringList(imageUrls)
      writeString(tagDevelopment)
    }

    class Creator : Parcelable.Creator<ProductInStoreParcelable> {
      override fun createFromParcel(source: Parcel): ProductInStoreParcelable = with(source) {
        // Named arguments run in source order, so the reads follow exactly the sequence of
        // writeToParcel.
        ProductInStoreParcelable(
          id = readLong(),
          dropId = if (readInt() == 0) null else readLong(),
          name = readString()!!,
          description = readString()!!,
          merchantId = readLong(),
          modificationId = readLong(),
          price = readSerializable() as BigDecimal,
          subtotalPrice = readSerializable() as BigDecimal?,
          totalPrice = readSerializable() as BigDecimal,
          delivery = DeliveryOptions.CREATOR.createFromParcel(source),
          imageUrl = readString()!!,
          imageUrls = createStringArrayList(),
          tagDevelopment = readString()
        )
      }

      override fun newArray(size: Int): Array<ProductInStoreParcelable?> = arrayOfNulls(size)
    }

    companion object {
      @JvmField val CREATOR: Parcelable.Creator<ProductInStoreParcelable> = Creator()
    }
  }
}
