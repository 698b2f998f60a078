/*
 * Defines the common reply shape: an optional error with a code, a message and per-field details.
 * Error can answer whether a code appears anywhere in it and can build one display string from its
 * messages.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BaseResponse {
  var error: Error? = null

  @JsonClass(generateAdapter = true)
  class Error(val code: String?, val message: String?, val fields: Map<String, Field?>?) {
    fun containsCode(code: String): Boolean {
      // Matches the top-level code or any field's code. Null fields, or null entries, give false
      // rather than an exception.
      return code == this.code || fields?.values?.any { it?.code == code } ?: false
    }

    /**
     * Field messages come first, joined by newlines in map iteration order. The top-level message
     * is used only when no field has a non-empty message, and the result is null when neither
     * does. For example, field messages "a", null and "b" give "a\nb".
     */
    fun getPrintableMessage(): String? {
      val stringBuilder: StringBuilder = StringBuilder()

      fields
          ?.values
          ?.asSequence()
          ?.filter { !it?.message.isNullOrEmpty() }
          ?.forEach {
            if (stringBuilder.isNotEmpty()) {
              stringBuilder.append('\n')
            }
            stringBuilder.append(it?.message!!)
          }

      if (stringBuilder.isEmpty() && !message.isNullOrEmpty()) {
        stringBuilder.append(message)
      }

      return if (stringBuilder.isEmpty()) null else stringBuilder.toString()
    }

    @JsonClass(generateAdapter = true)
    class Field(val code: String?, val message: String?)
  }
}
