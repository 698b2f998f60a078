/*
 * Starts one request asking the web client to send a notification for a category, id and device
 * token.
 */
package me.ralverex.ralverex.features.common.model

import me.ralverex.ralverex.App

class NotificationSendRequest: RequestBase() {
    fun requestNotificationSend(category: String, id: Long, deviceToken: String) {
        startRequest { App.injector.webClient.requestSendNotification(category, id, deviceToken, null) }
    }
}
