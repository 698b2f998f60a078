package me.ralverex.ralverex

/**
 * Build-wide switches.
 */
object Environment {
    /**
     * Turns on debug-only behaviour, such as logging whole HTTP bodies.
     */
    @JvmField
    val IS_DEBUG: Boolean = BuildConfig.DEBUG
}
