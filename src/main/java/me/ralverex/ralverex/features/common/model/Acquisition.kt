package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.network.RequestHandlerBaseResponseNullBody

/**
 * Tells the server once where this install came from (the install referrer's acquisition source).
 * The source is kept until the server has taken it, so a failed send is repeated at the next
 * launch.
 */
class Acquisition : RequestBase() {
    private val acquisitionSourcePreference = App.injector.getStringPreference("acquisitionSource", null)
    private val isAcquisitionSentPreference = App.injector.getBooleanPreference("isAcquisitionSent", false)

    fun requestAcquisitionIfRequired() {
        val acquisitionSource = acquisitionSourcePreference.get()
        if (acquisitionSource != null && !isAcquisitionSentPreference.get()) {
            requestAcquisition(acquisitionSource)
        }
    }

    fun requestAcquisitionIfRequired(acquisitionSource: String) {
        if (acquisitionSourcePreference.get() == null) {
            acquisitionSourcePreference.set(acquisitionSource)
            requestAcquisition(acquisitionSource)
        }
    }

    private fun requestAcquisition(acquisitionSource: String) {
        if (!isUpdating()) {
            startRequest {
                App.injector.webClient.requestAcquisition(acquisitionSource, object : RequestHandlerBaseResponseNullBody(this) {
                    override fun onReceiveValidResult() {
                        isAcquisitionSentPreference.set(true)
                        stopRequest()
                    }
                })
            }
        }
    }
}
