package me.ralverex.ralverex.features.profile.model

import com.squareup.moshi.Types

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionUnsubscribeReason
import me.ralverex.ralverex.network.RequestHandler

/**
 * Каталог причин отмены подписки, полученный с сервера.
 *
 * @property unsubscribeReasons причины в порядке сервера
 */
class SubscriptionUnsubscribeReasons : RequestBase() {
    /** Причины отмены; null — ещё не загружено. */
    var unsubscribeReasons: List<SubscriptionUnsubscribeReason>? = null
        private set

    /** Запрашивает каталог причин у сервера; пустой ответ считается ошибкой. */
    fun requestSubscriptionUnsubscribeReasons() {
        startRequest {
            App.injector.webClient.requestSubscriptionUnsubscribeReasons(
                object : RequestHandler<List<SubscriptionUnsubscribeReason>>(
                    Types.newParameterizedType(
                        List::class.java, SubscriptionUnsubscribeReason::class.java,
                    ),
                    this,
                ) {
                    override fun onReceiveValidResult(result: List<SubscriptionUnsubscribeReason>) {
                        // An empty list is reported as an unknown error, and any previously loaded
                        // reasons stay in place.
                        if (result.isEmpty()) fireUnknownError()
                        else {
                            // Set before stopRequest() so the list is in place when the request
                            // ends.
                            unsubscribeReasons = result
                            stopRequest()
                        }
                    }
                }
            )
        }
    }
}
