/*
 * Adapts a coroutine Job to Abortable; aborting cancels the job.
 */
package me.ralverex.ralverex.features.common.model.utils

import kotlinx.coroutines.Job

internal class AbortableJob(private val job: Job) : Abortable {

    override fun abort() {
        job.cancel()
    }
}
