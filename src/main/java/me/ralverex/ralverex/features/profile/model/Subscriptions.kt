/*
 * Groups the subscription requests that share one RequestsObserver. The list, the plans and three
 * create requests live as long as this model, while each call to the update and unsubscribe
 * factories makes a new request.
 */
package me.ralverex.ralverex.features.profile.model

import me.ralverex.ralverex.features.common.model.RequestsObserver
import me.ralverex.ralverex.features.common.model.preferences.TransactionInterface

class Subscriptions {
    @JvmField
    val requestsObserver = RequestsObserver()
    @JvmField
    val subscriptions = SubscriptionsRequest(this)
    val subscriptionPlans = SubscriptionPlans(this)
    val subscriptionCreateLifestyleInApp = SubscriptionCreate(this)
    val subscriptionCreatePremiumInApp = SubscriptionCreate(this)
    val subscriptionCreate = SubscriptionCreate(this)

    fun createSubscriptionUpdate() = SubscriptionUpdate(this)

    fun createUnsubscribe() = SubscriptionUnsubscribe(this)

    fun createUnsubscribeTrial() = SubscriptionUnsubscribeTrial(this)

    fun abort() {
        requestsObserver.abort()

        subscriptions.abort()
        subscriptionPlans.abort()
    }

    /**
     * The transaction is only passed to the plans, so when exceptSubscriptionPlans is true it goes
     * unused and the plans are kept.
     */
    fun clear(exceptSubscriptionPlans: Boolean = false, transaction: TransactionInterface) {
        requestsObserver.clear()

        subscriptions.clear()
        if (!exceptSubscriptionPlans) subscriptionPlans.clear(transaction)
    }
}
