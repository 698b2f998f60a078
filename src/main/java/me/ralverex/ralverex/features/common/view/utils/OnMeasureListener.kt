package me.ralverex.ralverex.features.common.view.utils

/**
 * Empty marker interface that declares no methods for implementers.
 */
interface OnMeasureListener
