/*
 * Yields an untyped, possibly null value each time it is called.
 */
package me.ralverex.ralverex.features.common.model.utils

interface Producer {
    fun produce(): Any?
}
