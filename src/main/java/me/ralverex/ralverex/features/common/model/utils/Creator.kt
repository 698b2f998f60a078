/*
 * Single-method factory, usable as a lambda, producing a value on demand.
 */
package me.ralverex.ralverex.features.common.model.utils

fun interface Creator<T> {
    fun create(): T
}
