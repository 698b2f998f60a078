/*
 * Holds integer request codes from one counter: pos starts at 1 and each ++pos initializer takes
 * the next value, so codes run from 1 to 23 in declaration order.
 */
package me.ralverex.ralverex.features.common.presenter

// Sequential request codes, each one greater than the previous
object Requests {
    val REQUEST_PERMISSIONS_SETTINGS = 1
    /**
     * Initializers run top to bottom, so inserting a line shifts every later code by one.
     */
    private var pos = REQUEST_PERMISSIONS_SETTINGS
    @JvmField val REQUEST_REGISTRATION = ++pos
    @JvmField val REQUEST_FILL_IN_EMAIL = ++pos
    @JvmField val REQUEST_FACEBOOK_FRIENDS_INVITES_AFTER_AUTHORIZATION = ++pos
    @JvmField val REQUEST_PROFILE_EDIT = ++pos
    /**
     * Though private, this still takes 6, which is why REQUEST_BONUS_POINTS is 7.
     */
    private val REQUEST_VOUCHER = ++pos
    @JvmField val REQUEST_BONUS_POINTS = ++pos
    @JvmField val REQUEST_CARD = ++pos
    @JvmField val REQUEST_CARD_FOR_PAY = ++pos
    @JvmField val REQUEST_GOOGLE_PAY_LOAD_PAYMENT_DATA = ++pos
    @JvmField val REQUEST_CURRENCY_CHANGE = ++pos
    @JvmField val REQUEST_SMS_INVITE = ++pos
    @JvmField val REQUEST_SUBSCRIPTION = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_UNSUBSCRIBE = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_TRIAL = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_TRIAL_AFTER_ORDER = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_ANNUAL = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_ANNUAL_AFTER_ORDER = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_EXPENSIVE_AFTER_ORDER = ++pos
    @JvmField val REQUEST_SUBSCRIPTION_ANNUAL_INVITE_FRIENDS = ++pos
    @JvmField val REQUEST_INVITE_FRIENDS = ++pos
    @JvmField val REQUEST_WEEKLY_DROP = ++pos
    val REQUEST_PROFILE_REMOVE = ++pos

}
