/*
 * Declares the segment-change callback the A/B tests view calls on its presenter.
 */
package me.ralverex.ralverex.features.dev.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface AbTestsPresenterInterface : PresenterInterface {
    fun onSegmentChanged(newSegment: Int)
}
