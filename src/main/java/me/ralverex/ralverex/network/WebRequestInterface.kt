package me.ralverex.ralverex.network

import me.ralverex.ralverex.features.common.model.utils.Abortable

/**
 * A sent request; abort() cancels it, and its handler hears nothing afterwards.
 */
interface WebRequestInterface : Abortable {
    val url: String
    val method: String
    val requestBody: String?
}
