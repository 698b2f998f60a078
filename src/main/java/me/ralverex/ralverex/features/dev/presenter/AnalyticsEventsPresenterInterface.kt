/*
 * Marker interface for the analytics events presenter; it adds no methods.
 */
package me.ralverex.ralverex.features.dev.presenter

import me.ralverex.ralverex.features.common.presenter.PresenterInterface

interface AnalyticsEventsPresenterInterface : PresenterInterface
