/*
 * Reads and writes the weekly drop response JSON object, mapping its snake_case keys onto
 * WeeklyDropProductsResponse properties through one delegate adapter per property type. fromJson
 * reads each key into a local variable. It records in a bitmask which defaulted constructor
 * parameters were supplied. It then calls either the primary constructor or a reflective defaults
 * constructor, which is looked up once and cached. The error property is assigned after
 * construction, and only when its key was present, while toJson writes every key back in a fixed
 * order.
 */
package me.ralverex.ralverex.features.weekly_drop.model.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import me.ralverex.ralverex.features.common.model.dto.BaseResponse
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionsAll
import java.lang.reflect.Constructor

internal class WeeklyDropProductsResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<WeeklyDropProductsResponse>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson are
     * numbered to match, so inserting or reordering a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subscriptions", "subscription_plans", "products", "unpaid_subscription", "is_new_user", "coffee_card", "premium_navbar", "flash_sale", "bundle_offer", "is_fake_drops", "spin_and_win", "error")

    private val nullableSubscriptionsAllAdapter: JsonAdapter<SubscriptionsAll?> = moshi.adapter(SubscriptionsAll::class.java, kotlin.collections.emptySet(), "subscription")

    private val subscriptionsAllAdapter: JsonAdapter<SubscriptionsAll> = moshi.adapter(SubscriptionsAll::class.java, kotlin.collections.emptySet(), "plans")

    private val productsAdapter: JsonAdapter<WeeklyDropProductsResponse.Products> = moshi.adapter(WeeklyDropProductsResponse.Products::class.java, kotlin.collections.emptySet(), "products")

    private val nullableUnpaidSubscriptionAdapter: JsonAdapter<WeeklyDropProductsResponse.UnpaidSubscription?> = moshi.adapter(WeeklyDropProductsResponse.UnpaidSubscription::class.java, kotlin.collections.emptySet(), "unpaidSubscription")

    /**
     * Shared by is_new_user and is_fake_drops, and a JSON null for either is turned into an
     * exception in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "isNewUser")

    private val nullableCoffeeCardAdapter: JsonAdapter<WeeklyDropProductsResponse.CoffeeCard?> = moshi.adapter(WeeklyDropProductsResponse.CoffeeCard::class.java, kotlin.collections.emptySet(), "coffeeCard")

    private val nullableInviteFriendAndPremiumBottomBarAdapter:
            JsonAdapter<WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar?> =
            moshi.adapter(WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar::class.java, kotlin.collections.emptySet(), "inviteFriendAndPremiumBottomBar")

    private val nullableFlashSaleAdapter: JsonAdapter<WeeklyDropProductsResponse.FlashSale?> = moshi.adapter(WeeklyDropProductsResponse.FlashSale::class.java, kotlin.collections.emptySet(), "flashSale")

    private val nullableBundleOfferAdapter: JsonAdapter<WeeklyDropProductsResponse.BundleOffer?> = moshi.adapter(WeeklyDropProductsResponse.BundleOffer::class.java, kotlin.collections.emptySet(), "bundleOffer")

    private val nullableSpinAndWinAdapter: JsonAdapter<WeeklyDropProductsResponse.SpinAndWin?> = moshi.adapter(WeeklyDropProductsResponse.SpinAndWin::class.java, kotlin.collections.emptySet(), "spinAndWin")

    private val nullableErrorAdapter: JsonAdapter<BaseResponse.Error?> = moshi.adapter(BaseResponse.Error::class.java, kotlin.collections.emptySet(), "error")

    @kotlin.jvm.Volatile
    private var constructorRef: Constructor<WeeklyDropProductsResponse>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("WeeklyDropProductsResponse").append(')') }

    override fun fromJson(reader: JsonReader): WeeklyDropProductsResponse {
        var subscription: SubscriptionsAll? = null
        var plans_: SubscriptionsAll? = null
        var products_: WeeklyDropProductsResponse.Products? = null
        var unpaidSubscription: WeeklyDropProductsResponse.UnpaidSubscription? = null
        // This false is only a placeholder: it reaches the constructor only while bit 4 of mask0
        // is still set, which makes the defaults constructor use the declared default instead.
        var isNewUser: Boolean? = false
        var coffeeCard: WeeklyDropProductsResponse.CoffeeCard? = null
        var inviteFriendAndPremiumBottomBar: WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar? = null
        var flashSale: WeeklyDropProductsResponse.FlashSale? = null
        var bundleOffer: WeeklyDropProductsResponse.BundleOffer? = null
        var isFakeDropsActive: Boolean? = false
        var spinAndWin: WeeklyDropProductsResponse.SpinAndWin? = null
        var error_: BaseResponse.Error? = null
        // Separates an absent error key from an explicit null, since both leave error_ as null.
        var error_set_ = 0
        // Starts with every bit set; each bit stands for a constructor parameter by position, and
        // reading a defaulted property clears its bit, e.g. isNewUser is parameter 4, so
        // 0xffffffef clears bit 4.
        var mask0: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  subscription = nullableSubscriptionsAllAdapter.fromJson(reader)
              }
              1 -> {
                  plans_ = subscriptionsAllAdapter.fromJson(reader)
                  // unexpectedNull covers a key present with a null value; an absent key is
                  // reported later by missingProperty when the response is built.
                  if (plans_ == null) {
                      throw Util.unexpectedNull("plans", "subscription_plans", reader)
                  }
              }
              2 -> {
                  products_ = productsAdapter.fromJson(reader)
                  if (products_ == null) {
                      throw Util.unexpectedNull("products", "products", reader)
                  }
              }
              3 -> {
                  unpaidSubscription = nullableUnpaidSubscriptionAdapter.fromJson(reader)
              }
              4 -> {
                  isNewUser = booleanAdapter.fromJson(reader)
                  if (isNewUser == null) {
                      throw Util.unexpectedNull("isNewUser", "is_new_user", reader)
                  }

                  mask0 = mask0 and 0xffffffef.toInt()
              }
              5 -> {
                  coffeeCard = nullableCoffeeCardAdapter.fromJson(reader)

                  // The bit is cleared without a null check, so an explicit null here, and
                  // likewise for the next three keys, replaces the declared default with null.
                  mask0 = mask0 and 0xffffffdf.toInt()
              }
              6 -> {
                  inviteFriendAndPremiumBottomBar = nullableInviteFriendAndPremiumBottomBarAdapter.fromJson(reader)

                  mask0 = mask0 and 0xffffffbf.toInt()
              }
              7 -> {
                  flashSale = nullableFlashSaleAdapter.fromJson(reader)

                  mask0 = mask0 and 0xffffff7f.toInt()
              }
              8 -> {
                  bundleOffer = nullableBundleOfferAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffeff.toInt()
              }
              9 -> {
                  isFakeDropsActive = booleanAdapter.fromJson(reader)
                  if (isFakeDropsActive == null) {
                      throw Util.unexpectedNull("isFakeDropsActive", "is_fake_drops", reader)
                  }

                  mask0 = mask0 and 0xfffffdff.toInt()
              }
              10 -> {
                  // No mask bit is cleared, so spinAndWin, like subscription and
                  // unpaidSubscription, is passed to the constructor as read, or as null when the
                  // key is absent.
                  spinAndWin = nullableSpinAndWinAdapter.fromJson(reader)
              }
              11 -> {
                  error_ = nullableErrorAdapter.fromJson(reader)
                  error_set_ = 1
              }
              -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
              }
          }
        }
        reader.endObject()
        // 0xfffffc0f is -1 with bits 4 to 9 cleared, meaning all six defaulted properties were
        // read. Example: a body with is_new_user and coffee_card but no later defaulted keys ends
        // at 0xffffffcf, so the defaults constructor fills the other four from their defaults.
        return if (mask0 == 0xfffffc0f.toInt()) {
            // Every defaulted property was read, so the primary constructor is called directly
            WeeklyDropProductsResponse(
                subscription = subscription,
                plans = plans_ ?: throw Util.missingProperty("plans", "subscription_plans", reader),
                products = products_ ?: throw Util.missingProperty("products", "products", reader),
                unpaidSubscription = unpaidSubscription,
                isNewUser = isNewUser as Boolean,
                coffeeCard = coffeeCard,
                inviteFriendAndPremiumBottomBar = inviteFriendAndPremiumBottomBar,
                flashSale = flashSale,
                bundleOffer = bundleOffer,
                isFakeDropsActive = isFakeDropsActive as Boolean,
                spinAndWin = spinAndWin
            ).apply {
                // A missing error key keeps whatever value the constructed object starts with.
                if (error_set_ != 0)
                    this.error = error_
            }
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<WeeklyDropProductsResponse> = constructorRef ?:
            WeeklyDropProductsResponse::class.java.getDeclaredConstructor(SubscriptionsAll::class.java, SubscriptionsAll::class.java,
                    WeeklyDropProductsResponse.Products::class.java, WeeklyDropProductsResponse.UnpaidSubscription::class.java,
                    Boolean::class.javaPrimitiveType, WeeklyDropProductsResponse.CoffeeCard::class.java,
                    WeeklyDropProductsResponse.InviteFriendAndPremiumBottomBar::class.java, WeeklyDropProductsResponse.FlashSale::class.java,
                    WeeklyDropProductsResponse.BundleOffer::class.java, Boolean::class.javaPrimitiveType,
                    WeeklyDropProductsResponse.SpinAndWin::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also {
                  constructorRef = it
                }
            // mask0 goes in as the Int parameter and null as the marker; any argument whose bit is
            // still set is ignored in favour of its default.
            localConstructor.newInstance(
                subscription,
                plans_ ?: throw Util.missingProperty("plans", "subscription_plans", reader), products_ ?: throw Util.missingProperty("products", "products", reader),
                unpaidSubscription, isNewUser,
                coffeeCard, inviteFriendAndPremiumBottomBar,
                flashSale, bundleOffer,
                isFakeDropsActive,
                spinAndWin,
                mask0,
                null
            ).apply {
                if (error_set_ != 0)
                    this.error = error_
            }
        }
    }

    /**
     * Callers that may hold a null response must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: WeeklyDropProductsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Nullable properties are handed to their adapters as null; whether the key then appears
        // depends on the writer's serializeNulls setting.
        writer.name("subscriptions")
        nullableSubscriptionsAllAdapter.toJson(writer, value.subscription)
        writer.name("subscription_plans")
        subscriptionsAllAdapter.toJson(writer, value.plans)
        writer.name("products")
        productsAdapter.toJson(writer, value.products)
        writer.name("unpaid_subscription")
        nullableUnpaidSubscriptionAdapter.toJson(writer, value.unpaidSubscription)
        writer.name("is_new_user")
        booleanAdapter.toJson(writer, value.isNewUser)
        writer.name("coffee_card")
        nullableCoffeeCardAdapter.toJson(writer, value.coffeeCard)
        writer.name("premium_navbar")
        nullableInviteFriendAndPremiumBottomBarAdapter.toJson(writer, value.inviteFriendAndPremiumBottomBar)
        writer.name("flash_sale")
        nullableFlashSaleAdapter.toJson(writer, value.flashSale)
        writer.name("bundle_offer")
        nullableBundleOfferAdapter.toJson(writer, value.bundleOffer)
        writer.name("is_fake_drops")
        booleanAdapter.toJson(writer, value.isFakeDropsActive)
        writer.name("spin_and_win")
        nullableSpinAndWinAdapter.toJson(writer, value.spinAndWin)
        writer.name("error")
        nullableErrorAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
