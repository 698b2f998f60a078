/*
 * Top-level helpers: a HashMap sizing rule, Kotlin shortcuts to CommonUtils' clock and main-thread
 * callback removal, and unwrapped Base64 of a string's bytes.
 */
package me.ralverex.ralverex.utils

import android.util.Base64

/**
 * The initial capacity that lets a HashMap hold expectedSize entries without growing.
 */
fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 3 -> expectedSize + 1
    // Six entries give 6 / 0.75 + 1 = 9.
    expectedSize < (1 shl (Int.SIZE_BITS - 2)) -> ((expectedSize / 0.75f) + 1.0f).toInt()
    else -> Int.MAX_VALUE
}

@JvmName("mapCapacityOf")
fun Int.mapCapacity(): Int = mapCapacity(this)

fun getCurrentTimeMillis(): Long = CommonUtils.getCurrentTimeMillis()

fun removeCallbacksOnMainThread(runnable: Runnable) = CommonUtils.removeCallbacksOnMainThread(runnable)

fun String.convertToBase64(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)
