package me.ralverex.ralverex.features.common.view.utils

/**
 * Neither method keeps any state between start and end.
 */
object DebugDuration {

    // Duration measuring is a no-op in this build.
    @JvmStatic
    fun start() {
    }

    @JvmStatic
    fun end(tag: String) {
    }

}
