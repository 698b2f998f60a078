package me.ralverex.ralverex.features.common.model.utils

/**
 * Declared as fun interface so callers can write Creator { ... }.
 */
internal fun interface Creator {
    fun create(): Any?
}
