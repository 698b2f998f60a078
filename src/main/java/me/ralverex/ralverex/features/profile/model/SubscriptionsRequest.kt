/*
 * Holds the user's subscription list loaded from the server and lets sibling requests edit it in
 * place. Loads go through the shared observer of Subscriptions and are skipped while one is
 * running, and a successful response replaces the whole list. Local edits abort any running load,
 * reset the error and notify listeners.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.Subscription
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsResponse
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class SubscriptionsRequest(private val subscriptionsModel: Subscriptions) : RequestBase() {
    /**
     * Null until a load succeeds, and again after clear. It is kept mutable so that
     * removeSubscription and clearUnsubscriptionTrial can edit it.
     */
    var subscriptions: MutableList<Subscription>? = null
        private set

    override fun clear() {
        super.clear()

        subscriptions = null
    }

    /**
     * Listeners see the emptied state before the new load starts.
     */
    fun clearAndRequestSubscriptions() {
        abort()
        clear()
        notifyListeners()
        requestSubscriptions()
    }

    fun clearAndNotify() {
        abort()
        clear()
        notifyListeners()
    }

    fun requestSubscriptions() {
        if (!isUpdating()) {
            subscriptionsModel.requestsObserver.perform(this) {
                App.injector.webClient.requestSubscriptions(
                    object : RequestHandlerBaseResponse<SubscriptionsResponse>(
                        SubscriptionsResponse::class.java, this
                    ) {
                        override fun onReceiveValidResult(result: SubscriptionsResponse) {
                            subscriptions = result.subscriptions.toMutableList()

                            stopRequest()
                        }
                    }
                )
            }
        }
    }

    internal fun removeSubscription(id: Long) {
        subscriptions?.apply {
            val index = indexOfFirst { it.id == id }

            // An unknown id, or a list that is not loaded yet, leaves everything untouched,
            // including a running load.
            if (index != -1) {
                removeAt(index)

                abort()
                resetError()
                notifyListeners()
            }
        }
    }

    internal fun clearUnsubscriptionTrial(id: Long) {
        subscriptions?.apply {
            val index = indexOfFirst { it.id == id }

            if (index != -1) {
                this[index].unsubscriptionTrial = null

                abort()
                resetError()
                notifyListeners()
            }
        }
    }
}
