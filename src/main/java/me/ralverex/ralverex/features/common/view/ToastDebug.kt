package me.ralverex.ralverex.features.common.view

/**
 * Toast.showToastDebug for callers that import it as a function.
 */
fun showToastDebug(message: CharSequence, isLong: Boolean = true) = Toast.showToastDebug(message, isLong)
