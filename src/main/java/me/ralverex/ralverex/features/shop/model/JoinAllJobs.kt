/*
 * Joins every job sent to the channel, returning once the channel is closed.
 */
package me.ralverex.ralverex.features.shop.model

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach

internal suspend fun joinAllJobs(jobs: Channel<Job>) {
    jobs.consumeEach { job ->
        job.join()
    }
}
