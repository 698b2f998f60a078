package me.ralverex.ralverex.features.common.model.utils

/**
 * Retry delays growing by multiplier: with (3000, 2.5f, 5) they are 3000, 7500, 18750, 46875 and
 * 117187 ms, then -1 (no retries left) until reset().
 */
class ExponentialBackOff(private val initialMillis: Long, private val multiplier: Float, private val maxRetries: Int) {
    private var retries = 0

    fun reset() {
        retries = 0
    }

    fun nextBackOffMillis(): Long {
        if (retries >= maxRetries) return -1
        val millis = initialMillis * Math.pow(multiplier.toDouble(), retries.toDouble())
        retries++
        return millis.toLong()
    }
}
