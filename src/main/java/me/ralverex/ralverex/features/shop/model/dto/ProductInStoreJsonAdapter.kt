/*
 * Converts between ProductInStore objects and their snake_case JSON form with Moshi, passing each
 * field to a nested adapter chosen by its type and nullability. Reading walks the object once and
 * matches keys by their index in options. It rejects explicit nulls for required fields and
 * reports absent required keys only after the object closes. A bitmask records whether
 * tagDevelopment was seen and picks between the plain constructor and a cached reflective defaults
 * constructor. Writing emits all thirteen keys in a fixed order.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct
import me.ralverex.ralverex.features.weekly_drop.model.dto.WeeklyDropProduct.DeliveryOptions
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ProductInStoreJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProductInStore>() {

  /**
   * selectName returns a key's position in this list, so each index must match its branch in
   * fromJson. tagDevelopment is spelled in camelCase, unlike the other keys, and toJson writes the
   * same spelling.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "id",
    "drop_id",
    "name",
    "description",
    "merchant_id",
    "modification_id",
    "price",
    "subtotal_price",
    "total_price",
    "delivery_options",
    "image_url",
    "image_urls",
    "tagDevelopment"
  )

  /**
   * Shared by id, merchantId and modificationId, all of which must be present and non-null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(
    Long::class.javaPrimitiveType,
    emptySet(),
    "id"
  )

  /**
   * Uses the object Long type so that drop_id may be null or absent; in both cases dropId stays
   * null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
    Long::class.javaObjectType,
    emptySet(),
    "dropId"
  )

  /**
   * Shared by the required name, description and image_url fields, while the optional
   * tagDevelopment has its own nullable instance below.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(),
    "name"
  )

  private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(
    BigDecimal::class.java,
    emptySet(),
    "price"
  )

  /**
   * Same BigDecimal type as bigDecimalAdapter, but its result is stored without a null check, so
   * subtotal_price may be null or missing.
   */
  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(
    BigDecimal::class.java,
    emptySet(),
    "subtotalPrice"
  )

  private val deliveryOptionsAdapter: JsonAdapter<DeliveryOptions> = moshi.adapter(
    DeliveryOptions::class.java,
    emptySet(),
    "delivery"
  )

  /**
   * A null or missing image_urls leaves imageUrls null, unlike the required single image_url.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
    Types.newParameterizedType(List::class.java, String::class.java),
    emptySet(),
    "imageUrls"
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
    String::class.java,
    emptySet(),
    "tagDevelopment"
  )

  @Volatile
  private var constructorRef: Constructor<ProductInStore>? = null

  /**
   * Each recognised key overwrites its local variable, so with duplicate keys the last one wins.
   */
  override fun fromJson(reader: JsonReader): ProductInStore {
    var id: Long? = null
    var dropId: Long? = null
    var name: String? = null
    var description: String? = null
    var merchantId: Long? = null
    var modificationId: Long? = null
    var price: BigDecimal? = null
    var subtotalPrice: BigDecimal? = null
    var totalPrice: BigDecimal? = null
    var delivery: DeliveryOptions? = null
    var imageUrl: String? = null
    var imageUrls: List<String>? = null
    var tagDevelopment: String? = null
    // Bit 12 stands for tagDevelopment, which is index 12 in options. All bits start set, meaning
    // "use the default", and only bit 12 is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = longAdapter.fromJson(reader)
          // Catches an explicit JSON null for a required field; a key that never appears is caught
          // after the loop by missingProperty.
          if (id == null) throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> dropId = nullableLongAdapter.fromJson(reader)
        2 -> {
          name = stringAdapter.fromJson(reader)
          if (name == null) throw Util.unexpectedNull("name", "name", reader)
        }
        3 -> {
          description = stringAdapter.fromJson(reader)
          if (description == null) throw Util.unexpectedNull("description", "description", reader)
        }
        4 -> {
          merchantId = longAdapter.fromJson(reader)
          if (merchantId == null) throw Util.unexpectedNull("merchantId", "merchant_id", reader)
        }
        5 -> {
          modificationId = longAdapter.fromJson(reader)
          if (modificationId == null) throw Util.unexpectedNull("modificationId", "modification_id", reader)
        }
        6 -> {
          price = bigDecimalAdapter.fromJson(reader)
          if (price == null) throw Util.unexpectedNull("price", "price", reader)
        }
        7 -> subtotalPrice = nullableBigDecimalAdapter.fromJson(reader)
        8 -> {
          totalPrice = bigDecimalAdapter.fromJson(reader)
          if (totalPrice == null) throw Util.unexpectedNull("totalPrice", "total_price", reader)
        }
        9 -> {
          delivery = deliveryOptionsAdapter.fromJson(reader)
          if (delivery == null) throw Util.unexpectedNull("delivery", "delivery_options", reader)
        }
        10 -> {
          imageUrl = stringAdapter.fromJson(reader)
          if (imageUrl == null) throw Util.unexpectedNull("imageUrl", "image_url", reader)
        }
        11 -> imageUrls = nullableListOfStringAdapter.fromJson(reader)
        12 -> {
          tagDevelopment = nullableStringAdapter.fromJson(reader)
          // 0xffffefff clears only bit 12 (0x1000), so mask0 becomes exactly 0xffffefff whenever
          // the key is present, even if its value is null.
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with tagDevelopment in the JSON, mask0 equals 0xffffefff and the primary
    // constructor receives the read value, null included. Without the key, mask0 stays -1 and the
    // defaults path lets ProductInStore supply its own default.
    if (mask0 == 0xffffefff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProductInStore(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        dropId = dropId,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        description = description ?: throw Util.missingProperty("description", "description", reader),
        merchantId = merchantId ?: throw Util.missingProperty("merchantId", "merchant_id", reader),
        modificationId = modificationId ?: throw Util.missingProperty("modificationId",
            "modification_id", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        subtotalPrice = subtotalPrice,
        totalPrice = totalPrice ?: throw Util.missingProperty("totalPrice", "total_price", reader),
        delivery = delivery ?: throw Util.missingProperty("delivery", "delivery_options", reader),
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "image_url", reader),
        imageUrls = imageUrls,
        tagDevelopment = tagDevelopment
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ProductInStore> = this.constructorRef ?:
          ProductInStore::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaObjectType, String::class.java, String::class.java,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          BigDecimal::class.java, BigDecimal::class.java, BigDecimal::class.java,
          WeeklyDropProduct.DeliveryOptions::class.java, String::class.java,
          List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The lookup above lists ProductInStore's parameter types in declaration order, then Int for
      // the mask and the marker type, so changing the constructor means changing that list too.
      // Required values are still checked here, and null fills the marker slot.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        dropId,
        name ?: throw Util.missingProperty("name", "name", reader),
        description ?: throw Util.missingProperty("description", "description", reader),
        merchantId ?: throw Util.missingProperty("merchantId", "merchant_id", reader),
        modificationId ?: throw Util.missingProperty("modificationId", "modification_id",
            reader),
        price ?: throw Util.missingProperty("price", "price", reader),
        subtotalPrice,
        totalPrice ?: throw Util.missingProperty("totalPrice", "total_price", reader),
        delivery ?: throw Util.missingProperty("delivery", "delivery_options", reader),
        imageUrl ?: throw Util.missingProperty("imageUrl", "image_url", reader),
        imageUrls,
        tagDevelopment,
        mask0,
        null
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null. Nullable properties are handed to their
   * adapters as they are, so dropId, subtotalPrice, imageUrls and tagDevelopment may be written as
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: ProductInStore?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("drop_id")
    nullableLongAdapter.toJson(writer, value_.dropId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("merchant_id")
    longAdapter.toJson(writer, value_.merchantId)
    writer.name("modification_id")
    longAdapter.toJson(writer, value_.modificationId)
    writer.name("price")
    bigDecimalAdapter.toJson(writer, value_.price)
    writer.name("subtotal_price")
    nullableBigDecimalAdapter.toJson(writer, value_.subtotalPrice)
    writer.name("total_price")
    bigDecimalAdapter.toJson(writer, value_.totalPrice)
    writer.name("delivery_options")
    deliveryOptionsAdapter.toJson(writer, value_.delivery)
    writer.name("image_url")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("image_urls")
    nullableListOfStringAdapter.toJson(writer, value_.imageUrls)
    writer.name("tagDevelopment")
    nullableStringAdapter.toJson(writer, value_.tagDevelopment)
    writer.endObject()
  }

  /**
   * The capacity 36 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 14 for
   * "ProductInStore" and 1 for ')'.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("ProductInStore").append(')')
  }
}
