/*
 * Moshi adapter that maps JSON strings to BigDecimal and writes them back as strings.
 */
package me.ralverex.ralverex.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.math.BigDecimal

object BigDecimalAdapter {
    @FromJson fun fromJson(string: String): BigDecimal = BigDecimal(string)
    @ToJson fun toJson(value: BigDecimal): String = value.toString()
}
