/*
 * Derives analytics attributes for store screens from the fragments in the activity's current
 * stack. isFromCart and analyticsSelectedTab read fragment tags. analyticsProductSource picks a
 * source by priority. analyticsBaseAttributes combines the source, the tab and the overridable
 * bundle-offer product into the map returned as screen attributes.
 */
package me.ralverex.ralverex.features.shop.presenter

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.presenter.BaseFragmentPresenter
import me.ralverex.ralverex.features.common.view.MainActivity
import me.ralverex.ralverex.network.WebClient
import me.ralverex.ralverex.utils.Analytics

abstract class BaseStoreAnalyticsPresenter : BaseFragmentPresenter() {

	/**
	 * True only when a "cart" fragment is in the stack and no "subscription_bundle" fragment is.
	 */
	val isFromCart: Boolean
		get() = activity.findFragmentByTagInCurrentStackNullable("cart") != null
				&& activity.findFragmentByTagInCurrentStackNullable("subscription_bundle") == null

	/**
	 * The cases are checked in order, so a cart in the stack wins over "buy_2_items", and both win
	 * over the store and drop sources.
	 */
	open val analyticsProductSource: WebClient.OrderOrSubscriptionSource?
		get() = when {
			isFromCart -> WebClient.OrderOrSubscriptionSource.Cart
			activity.findFragmentByTagInCurrentStackNullable("buy_2_items") != null -> WebClient.OrderOrSubscriptionSource.Buy2Items
			this.isStore -> App.injector.checkout.orderCreateForProduct.currentProductSource!!
			else -> if (App.injector.weeklyDropProducts.currentProduct!!.hasSubtotalPrice()) {
				WebClient.OrderOrSubscriptionSource.WeeklyDrop
			} else {
				WebClient.OrderOrSubscriptionSource.DailyDrop
			}
		}

	val analyticsSelectedTab: Analytics.Source?
		get() {
			return if (this.isStore) {
				// Any stack tag not listed, including unknown ones, is reported as Profile.
				return when (activity.currentFragmentStackTag) {
					"home" -> Analytics.Source.Home
					"cart" -> Analytics.Source.Cart
					"catalog" -> Analytics.Source.Catalog
					"coffee_card" -> Analytics.Source.CoffeeCard
					else -> Analytics.Source.Profile
				}
			} else {
				null
			}
		}

	val analyticsBaseAttributes: Map<String, Any?>
		get() = analytics.createAttributesForBaseStoreAnalyticsScreen(this.isStore,
			analyticsProductSource, analyticsSelectedTab, analyticsBundleOfferProduct)

	override fun getAnalyticsScreenAttributes(): Map<String, Any?> =
		 analyticsBaseAttributes

	/**
	 * Uses the caller's productSource instead of analyticsProductSource.
	 */
	fun addAttributesForBaseStoreAnalyticsScreen(attributes: MutableMap<String, Any?>,
		productSource: WebClient.OrderOrSubscriptionSource) = analytics
		.addAttributesForBaseStoreAnalyticsScreen(attributes, isStore, productSource, analyticsSelectedTab)

	open val analyticsBundleOfferProduct: Analytics.BundleOfferProduct?
		get() = null
}
