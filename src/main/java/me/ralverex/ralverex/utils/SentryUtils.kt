/*
 * Builds and sends Sentry events that carry a target tag, optional tags and extras, and the
 * current user's identity.
 */
package me.ralverex.ralverex.utils

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import io.sentry.protocol.User

import me.ralverex.ralverex.App

object SentryUtils {

    @JvmStatic
    fun log(target: String, level: SentryLevel, message: String? = null, strTags: Map<String, String?>? = null, strExtras: Map<String, String?>? = null) {
        val event = SentryEvent()
        // With no message, the target string is used as the event text.
        event.message = Message().apply { setMessage(message ?: target) }
        event.tags = if (strTags == null) {
            HashMap<String, String?>(mapCapacity(1))
        } else {
            HashMap<String, String?>(mapCapacity(strTags.size + 1)).apply { putAll(strTags) }
        }
        // Set after the caller's tags are copied, so this value replaces any "target" key in
        // strTags.
        event.setTag("target", target)
        strExtras?.let {
            // Values are copied into an Any? map because that is the type event extras take. A
            // null strExtras leaves the event's extras untouched.
            val extras = HashMap<String, Any?>(mapCapacity(it.size))
            for ((key, value) in it) {
                extras[key] = value
            }
            event.extras = extras
        }
        event.setUserInfo()
        event.level = level
        Sentry.captureEvent(event)
    }

    /**
     * Reads profile, UUID, store and currency from the injector each time an event is built. Null
     * values are skipped, so an anonymous user produces a User with an empty others map.
     */
    private fun SentryEvent.setUserInfo() {
        val userId = App.injector.profile.id
        val userEmail = App.injector.profile.userEmail
        val userUUID = App.injector.userUUID
        val store = App.injector.storeNullable
        val storeName = store?.name
        val currencyCode = App.injector.currencyCodeNullable

        this.user = User().apply {
            userId?.toString()?.let { setId(it) }
            userEmail?.let { email = it }
            val others = HashMap<String, String>(mapCapacity(3))
            userUUID?.let { others["uuid"] = it }
            storeName?.let { others["store"] = it }
            currencyCode?.let { others["currency"] = it }
            setOthers(others)
        }
    }


}
