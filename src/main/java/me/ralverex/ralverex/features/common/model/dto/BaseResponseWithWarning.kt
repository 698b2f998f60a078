/*
 * Extends the base reply with an optional warning. A warning's fields reuse Error.Field. It offers
 * a check for a field key and a display string built like the one on Error.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseResponseWithWarning : BaseResponse() {
  var warning: Warning? = null

  @JsonClass(generateAdapter = true)
  class Warning(val code: String?, val message: String?, val fields: Map<String, Error.Field?>?) {
    /**
     * Looks up the map keys, not the codes inside the fields. Despite the parameter name, this
     * tests for a field name. It returns false when fields is null.
     */
    fun containsField(code: String): Boolean {
      return fields?.keys?.contains(code) ?: false
    }

    /**
     * Field messages that are null or empty are dropped and the rest are joined by newlines.
     * Otherwise the top-level message is used, and null is returned when nothing is left.
     */
    val printableMessage: String? get() {
      val stringBuilder: StringBuilder = StringBuilder()

      fields
          ?.entries
          ?.mapNotNull { it.value?.message }
          ?.filterNot { it.isNullOrEmpty() }
          ?.forEach {
            if (stringBuilder.isNotEmpty()) {
              stringBuilder.append('\n')
            }
            stringBuilder.append(it)
          }

      if (stringBuilder.isEmpty() && !message.isNullOrEmpty()) {
        stringBuilder.append(message)
      }

      return if (stringBuilder.isEmpty()) null else stringBuilder.toString()
    }
  }
}
