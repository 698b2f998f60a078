/*
 * Runs something and returns a handle for aborting it.
 */
package me.ralverex.ralverex.features.common.model.utils

interface AbortableResult {
    fun run(): Abortable
}
