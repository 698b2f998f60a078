/*
 * Common handle for cancelling a running operation, whatever its mechanism.
 */
package me.ralverex.ralverex.features.common.model.utils

interface Abortable {

    fun abort()
}
