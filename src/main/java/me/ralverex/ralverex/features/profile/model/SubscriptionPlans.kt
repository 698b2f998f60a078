/*
 * Keeps the server's subscription plans in an object preference and tells listeners when they
 * change. requestSubscriptionPlans fetches plans for the current currency through the parent
 * model's requestsObserver, writes the body to the preference and stops the request.
 * setSubscription, and putInTransaction when propagate is true, write the same preference, then
 * abort any running request, reset the error and notify. The clear methods empty the preference
 * either directly or inside a transaction.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.common.model.preferences.PreferenceInterface
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface
import me.ralverex.ralverex.network.RequestHandlerBaseResponse

class SubscriptionPlans(private val subscriptionsModel: Subscriptions): RequestBase() {

    /**
     * Stored under the key "weeklyDropSubscription" with null as default, so subscription reads
     * null until plans are saved.
     */
    internal val subscriptionPreference: PreferenceInterface<me.ralverex.ralverex.features.profile.model.dto.Subscriptions?> = App.injector.getObjectPreference("weeklyDropSubscription", me.ralverex.ralverex.features.profile.model.dto.Subscriptions::class.java, null)

    val subscription: me.ralverex.ralverex.features.profile.model.dto.Subscriptions?
        get() = subscriptionPreference.get() as me.ralverex.ralverex.features.profile.model.dto.Subscriptions?

    fun setSubscription(subscription: me.ralverex.ralverex.features.profile.model.dto.Subscriptions?) {
        subscriptionPreference.set(subscription)
        // Any running fetch is aborted before listeners hear of the value just set.
        abort()
        resetError()
        notifyListeners()
    }

    override fun clear() {
        super.clear()
        subscriptionPreference.set(null)
    }

    fun clear(transaction: TransactionInterface) {
        // Only queues null in the transaction; unlike clear(), it neither calls super.clear nor
        // notifies.
        putInTransaction(transaction, null, false)
    }

    fun clearAndNotify() {
        // Aborting first keeps a running fetch from continuing after the data is cleared.
        abort()
        clear()
        notifyListeners()
    }

    fun requestSubscriptionPlans() {
        if (!isUpdating()) {
            subscriptionsModel.requestsObserver.perform(this) {
                // The plans are requested for App.injector.currencyCode; a valid body replaces the
                // stored preference.
                App.injector.webClient.requestSubscriptionPlans(App.injector.currencyCode, object: RequestHandlerBaseResponse<me.ralverex.ralverex.features.profile.model.dto.Subscriptions>(me.ralverex.ralverex.features.profile.model.dto.Subscriptions::class.java, this) {
                    override fun onReceiveValidResult(body: me.ralverex.ralverex.features.profile.model.dto.Subscriptions) {
                        subscriptionPreference.set(body)
                        stopRequest()
                    }
                })
            }
        }
    }

    fun putInTransaction(transaction: TransactionInterface, subscription: me.ralverex.ralverex.features.profile.model.dto.Subscriptions?, propagate: Boolean) {
        transaction.put(subscriptionPreference, subscription)

        if (propagate) {
            abort()
            resetError()
            notifyListeners()
        }
    }

    /**
     * Null when no plans are stored, otherwise the stored object's own isSubscribed answer.
     */
    fun isSubscribed(): Boolean? {
        return subscription?.isSubscribed()
    }
}
