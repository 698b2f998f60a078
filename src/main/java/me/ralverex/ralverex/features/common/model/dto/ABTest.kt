/*
 * Holds one A/B test assignment read from JSON with Moshi: a segment, a map of feature flags keyed
 * by test-name strings, and an optional test id, name and variation. The reported test id is
 * worked out once at construction, where ids of names with the client prefix are dropped unless
 * the companion's supported set lists that name. Feature properties are either fixed values or
 * lookups in the features map, and each lookup yields false for a missing map, a missing key or a
 * false value. isTestGroup builds on the derived id, so a dropped id also makes it return null.
 */
package me.ralverex.ralverex.features.common.model.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi reads and writes this class through ABTestJsonAdapter; abId is a plain constructor
 * parameter, not a property, so writing emits the derived abTestId under "ab_id".
 */
@JsonClass(generateAdapter = true)
class ABTest(
	val segment: Int = -1,
	val features: Map<String, Boolean>? = null,

	@Json(name = "ab_id")
	abId: Long? = null,
	@Json(name = "ab_name")
	val abTestName: String? = null,
	@Json(name = "ab_var")
	val abTestVariation: Int? = null
) {

	// Client-side ("android"-prefixed) tests are reported only when they are still supported
	val abTestId: Long? = if (
		abId != null &&
		abTestName != null &&
		abTestName.startsWith(CLIENT_TEST_PREFIX) &&
		!supportedClientTests.contains(abTestName)
	) {
		// Example: abId = 5 with abTestName = "android_spin_temu" has the prefix but is not in the
		// supported set, so abTestId becomes null.
		null
	} else {
		// Reached for a null id, a null name, a name without the prefix, or a supported client
		// name; "android_spin_temu_v2" with abId = 5 keeps 5.
		abId
	}

	// region Features
	val isDropsDesignUpdateActive = false
	/**
	 * Fixed values like this one ignore the features map entirely; only the properties that call
	 * getFeature follow the server's flags.
	 */
	val isSubscriptionOnOrderActive = true
	val isSixMonthCartSubscriptionActive = false
	val isAnnualSubscriptionsActive = false
	val isPremiumNavbarActive = true
	val isLifetimeSubscriptionActive = false
	/**
	 * True only when the map holds CART_PRICE_14_99 mapped to true.
	 */
	val isCartPrice14_99Active = features.getFeature(CART_PRICE_14_99)
	val isAgressiveSubscriptionActive = false
	val isBundleOfferActive = features.getFeature(BUNDLE_OFFER)
	val isStorePaywallActive = false
	val isSubscriptionDropsActive = false
	val isHintCheckoutActive = features.getFeature(HINT_CHECKOUT)
	val isNewDropsScreenActive = false
	val isSpinAndWinActive = true
	val isHintDropsActive = !true
	/**
	 * Uses the same key that supportedClientTests lists, so this flag and the reported id both
	 * depend on that one test name.
	 */
	val isSpinAndWinOnlyOneItemActive = features.getFeature(SPIN_TEMU_V2)

	/**
	 * A null map gives null == true, which is false; a missing key gives the same result, so
	 * absent data always reads as off.
	 */
	private fun Map<String, Boolean>?.getFeature(feature: String): Boolean =
		this?.get(feature) == true
	// endregion

	fun isTestGroup(): Boolean? = abTestId?.let { abTestVariation == 1 }

	/**
	 * create() returns the all-default instance: segment -1, no features and no id, so
	 * isTestGroup() returns null for it.
	 */
	companion object {
		/**
		 * Lets Java callers write ABTest.create() without going through Companion.
		 */
		@JvmStatic
		fun create() = ABTest()

		/**
		 * Only names in this set keep their id when they start with the client prefix; a new
		 * client test must be added here, or its id is reported as null.
		 */
		private val supportedClientTests = setOf(
			SPIN_TEMU_V2
		)
	}
}

/**
 * Marks client-side test names; the abTestId check matches it with startsWith, so any name
 * beginning with these letters counts.
 */
private const val CLIENT_TEST_PREFIX = "android"
private const val LIFESTYLE = "android_lifestyle"
private const val NEW_STORE = "android_new_store_v2"
private const val SHOW_STORE_AT_LAUNCH = "android_show_store_at_launch"
private const val GIFT_MAGIC = "android_gift_magic"
private const val CART = "android_new_cart"
private const val SPECIAL_DISCOUNT_24_HOURS = "android_special_discount_24h"
private const val SPECIAL_DISCOUNT_24_HOURS_V2 = "android_special_discount_24h_v2"
private const val SPECIAL_DISCOUNT_24_HOURS_V3 = "android_special_discount_24h_v3"
private const val GIFT_MAGIC_FOR_OLD_USERS = "android_gift_magic_for_old_users"
private const val HINTS_DROPS = "android_hints_drops"
private const val SHOW_DROPS_AT_STORE = "android_show_drops_at_store"
private const val SHOW_DROPS_AT_STORE_V2 = "android_show_drops_at_store_v2"
private const val SHOW_DROPS_AT_STORE_V3 = "android_show_drops_at_store_v3"
private const val SHOW_DROPS_AT_STORE_V4 = "android_show_drops_at_store_v4"
private const val NEW_STORE_BANNER = "android_new_store_banner"
private const val AMAZON_REVIEW = "android_amazon_review"
private const val ECONOMIST_SUBSCRIPTIONS = "android_economist_subscriptions"
private const val SUBSCRIPTION_ON_ORDER = "android_free_subscription_on_order"
private const val SUBSCRIPTION_ON_ORDER_V2 = "android_free_subscription_on_order_v2"
private const val SUBSCRIPTION_ON_ORDER_V3 = "android_free_subscription_on_order_v3"
private const val SUBSCRIPTION_ON_ORDER_PAYMENT =
	"android_free_subscription_on_order_payment"
private const val NEW_STORE_PRICES_INCREASE = "android_store_prices_increase"
private const val FLASH_SALE = "android_flash_sale"
private const val FLASH_SALE_V2 = "android_flash_sale_v2"
private const val NEW_BIG_STORE_IN_HOME = "android_new_big_store_in_home"
private const val CART_IN_CONTROL_14_IN_TEST = "android_store_shipping_markup_v2"
/**
 * Feature key read by isCartPrice14_99Active.
 */
private const val CART_PRICE_14_99 = "android_store_shipping_markup_v3"
private const val ANNUAL_SUBSCRIPTIONS_OLD = "android_annual_subscriptions"
private const val ANNUAL_SUBSCRIPTIONS_V2 = "android_annual_subscriptions_v2"
private const val ANNUAL_SUBSCRIPTIONS = "android_annual_subscriptions_v3"
private const val WEEKLY_DROP_AT_TOP = "android_weekly_drop_at_top"
private const val WEEKLY_DROP_AT_TOP_V2 = "android_weekly_drop_at_top_v2"
private const val WEEKLY_DROP_INITIAL_LIMIT = "android_initial_weekly_drop_limit"
private const val WEEKLY_DROP_INITIAL_LIMIT_V2 = "android_initial_weekly_drop_limit_v2"
private const val WEEKLY_DROP_INITIAL_LIMIT_V3 = "android_initial_weekly_drop_limit_v3"
private const val WEEKLY_DROP_SECOND_PRODUCT = "android_second_weekly_drop"
private const val WEEKLY_DROP_SECOND_PRODUCT_AA = "android_second_weekly_drop_aa"
private const val NEW_PAY_BUTTON = "android_new_pay_button"
private const val NEW_PAY_BUTTON_V2 = "android_new_pay_button_v2"
private const val NEW_STORE_NESTED_CATEGORIES = "android_new_store_nested_categories"
private const val NEW_STORE_NESTED_CATEGORIES_V2 =
	"android_new_store_nested_categories_v2"
private const val CHECKOUT_WITHOUT_GOOGLE_PAY_ON_SUBSCRIPTION =
	"android_checkout_without_gpay_on_subscription"
private const val SPLIT_USERS_IN_STORE = "android_split_old_users"
private const val LIFETIME_SUBSCRIPTION = "android_lifetime_subscription"
private const val COFFEE_CARD = "android_coffee_card"
private const val PREMIUM_FULL_BANNER_AT_STORE =
	"android_premium_full_banner_at_store"

private const val STORE_FREE_SHIPPING = "android_store_free_shipping_v2"
private const val NEW_CHECKOUT = "android_new_checkout"

private const val WEEKLY_DROP_PREMIUM_CLUB_SUBSCRIPTIONS =
	"android_premium_club_subscriptions"
private const val WEEKLY_DROP_PREMIUM_CLUB_SUBSCRIPTIONS_WITH_DISCOUNT =
	"android_premium_subscriptions_with_discount"
private const val WEEKLY_DROP_PREMIUM_CLUB_MULTIPLE_SUBSCRIPTIONS =
	"android_premium_club_mp_subscriptions"
private const val PREMIUM_SUBSCRIPTIONS_36_99 =
	"android_premium_subscriptions_36_99"
private const val PREMIUM_SUBSCRIPTIONS_33_99 =
	"android_premium_subscriptions_33_99"
private const val PREMIUM_SUBSCRIPTIONS_33_99_V2 =
	"android_premium_subscriptions_33_99_v2"
private const val WEEKLY_DROP_DOUBLE_DAILY_DROPS =
	"android_double_daily_drops"
private const val WEEKLY_DROP_TRIPLE_DAILY_DROPS =
	"android_triple_daily_drops"
private const val WEEKLY_DROP_OLD_BANNER = "android_weekly_drop_old_banner"
private const val WEEKLY_DROP_REALTIME_ORDERS =
	"android_daily_drops_realtime_orders"
private const val WEEKLY_DROP_REALTIME_ORDERS_V2 =
	"android_daily_drops_realtime_orders_v2"
private const val WEEKLY_DROP_PRODUCT_INFO = "android_daily_drops_product_info"

private const val WEEKLY_DROP_OR_STORE_SWITCH_ACTIVE =
	"android_weekly_drop_or_store_switch_active"

private const val STORE_UI_OPTIMIZATION = "android_store_ui_optimization"

private const val STORE_BUNDLES = "android_store_bundles"

private const val AGRESSIVE_SUBSRIPTION = "android_agressive_subscription"
private const val BUNDLE_OFFER = "android_bundle_offer"
private const val STORE_PAYWALL = "android_store_paywall"

private const val FREE_ITEMS_IN_STORE = "android_free_items_in_store"
private const val SUBSCRIPTION_DROPS = "android_subscription_drops"
private const val HINT_CHECKOUT = "android_hint_checkout"

private const val DROPS_DESIGN_UPDATE = "android_drops_design_update"

private const val SPIN_TEMU = "android_spin_temu"
/**
 * Used both as the feature key for isSpinAndWinOnlyOneItemActive and as the one entry in
 * supportedClientTests.
 */
private const val SPIN_TEMU_V2 = "android_spin_temu_v2"

private const val NEW_DROPS_SCREEN = "android_new_drops_screen"
private const val NEW_DROPS_SCREEN_V2 = "android_new_drops_screen_v2"

private const val PREMIUM_NAVBAR = "android_premium_navbar"
