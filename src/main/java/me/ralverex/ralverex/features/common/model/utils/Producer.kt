package me.ralverex.ralverex.features.common.model.utils

/**
 * Not a fun interface, so Kotlin lambdas can't be converted to it.
 */
internal interface Producer {
    fun produce(): Any?
}
