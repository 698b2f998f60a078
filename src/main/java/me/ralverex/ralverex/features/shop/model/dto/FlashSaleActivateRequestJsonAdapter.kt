/*
 * Converts FlashSaleActivateRequest to and from a JSON object with the single key
 * flash_sale_activated. When the key is present, fromJson calls the one-argument constructor. When
 * it is absent, fromJson calls the constructor that takes a default-argument bitmask, so the
 * class's own default applies instead of the local placeholder. That constructor is found by
 * reflection on first use and kept in constructorRef.
 */
package me.ralverex.ralverex.features.shop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class FlashSaleActivateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FlashSaleActivateRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("flash_sale_activated")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "flashSaleActivated")

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("FlashSaleActivateRequest").append(')') }

    override fun fromJson(reader: JsonReader): FlashSaleActivateRequest {
        // Placeholder only: it is passed along when the key is absent, but the set mask bit makes
        // the constructor ignore it.
        var flashSaleActivated = false
        // Bit 0 of this mask marks the constructor parameter as not supplied. -1 has every bit
        // set, and clearing bit 0 gives -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    flashSaleActivated = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("flashSaleActivated", "flash_sale_activated", reader)
                    mask0 = -2
                }
            }
        }
        reader.endObject()
        // For {} the mask stays -1, so the request gets the default true. For
        // {"flash_sale_activated":false} the mask is -2, so false is used.
        return if (mask0 == -2) {
            FlashSaleActivateRequest(flashSaleActivated)
        } else {
            (constructorRef ?: run {
                // The lookup matches the parameter list (Boolean, Int mask, default-constructor
                // marker), and null is passed for the marker.
                FlashSaleActivateRequest::class.java.getDeclaredConstructor(Boolean::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            }).newInstance(flashSaleActivated, mask0, null)
        }
    }

    /**
     * Volatile, so a constructor stored by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<FlashSaleActivateRequest>? = null

    override fun toJson(writer: JsonWriter, value_: FlashSaleActivateRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("flash_sale_activated")
        booleanAdapter.toJson(writer, value_.flashSaleActivated)
        writer.endObject()
    }
}
