/*
 * Holds a currency's code, name and optional symbol, plus exp (default 2) and isSuffix (JSON key
 * "suffix", default false); it is read from JSON and can be passed through an Android Parcel.
 */
package me.ralverex.ralverex.features.common.model.dto

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
class Currency(
  val code: String,
  val name: String,
  val symbol: String?,
  val exp: Int = 2,
  @Json(name = "suffix") val isSuffix: Boolean = false,
) : Parcelable {
  /**
   * This value is not parcelled, so it is rebuilt lazily after unparcelling, and
   * LazyThreadSafetyMode.NONE takes no lock. For USD, the tokenizer receives "usd united states
   * dollar".
   */
  @IgnoredOnParcel
  val searchTokens: List<String> by lazy(LazyThreadSafetyMode.NONE) {
    Geo.tokenizer.splitToList(
        code.trim().lowercase(Locale.getDefault()) + " " + name.trim().lowercase(Locale.getDefault())
    )
  }

  companion object {
    @JvmStatic
    val USD = Currency(code = "USD", name = "United States dollar", symbol = "$")
  }
}
