/*
 * Builds and sends every HTTP call the app makes to its shop backend, plus one address search call
 * to a separate geo service. Each public request method sets up a WebRequest.Builder with a URL
 * under baseUrl and, for writes, a JSON body or an empty POST or DELETE. It then passes the
 * builder to one of the send overloads, and all of them end in the five-argument send. That send
 * adds the shared headers, builds the request against an OkHttp client and starts it. When the
 * client was created with a null Context, nothing is sent and the built request is kept in
 * lastRequest instead. Calls that create orders, subscriptions or cards run on a copy of the
 * client with minute-long timeouts.
 */
package me.ralverex.ralverex.network

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Patterns

import com.facebook.stetho.okhttp3.StethoInterceptor

import java.io.File
import java.util.Calendar
import java.util.Random
import java.util.concurrent.TimeUnit

import me.ralverex.ralverex.App
import me.ralverex.ralverex.Environment
import me.ralverex.ralverex.features.checkout.model.dto.CardAddRequest
import me.ralverex.ralverex.features.checkout.model.dto.CartContentForCheckoutRequest
import me.ralverex.ralverex.features.checkout.model.dto.CheckoutForProductRequest
import me.ralverex.ralverex.features.checkout.model.dto.OrderCreateRequest
import me.ralverex.ralverex.features.checkout.model.dto.SubscriptionChargeRequest
import me.ralverex.ralverex.features.checkout.model.dto.SubscriptionCreateRequest
import me.ralverex.ralverex.features.checkout.model.dto.SubscriptionUpdateRequest
import me.ralverex.ralverex.features.common.model.dto.AcquisitionRequest
import me.ralverex.ralverex.features.common.model.dto.DeeplinkCreateRequest
import me.ralverex.ralverex.features.common.model.dto.RegisterDeviceTokenRequest
import me.ralverex.ralverex.features.common.model.dto.SendNotificationRequest
import me.ralverex.ralverex.features.common.view.utils.Formatter.formatStringForMachine
import me.ralverex.ralverex.features.dev.model.dto.ABTestsSetSegmentRequest
import me.ralverex.ralverex.features.profile.model.dto.DeliveryAddressType
import me.ralverex.ralverex.features.profile.model.dto.InviteFriendLinkCreateRequest
import me.ralverex.ralverex.features.profile.model.dto.LoginRequest
import me.ralverex.ralverex.features.profile.model.dto.NotificationsPermissionActivateRequest
import me.ralverex.ralverex.features.profile.model.dto.ProfileType
import me.ralverex.ralverex.features.profile.model.dto.RefreshTokenRequest
import me.ralverex.ralverex.features.profile.model.dto.RegistrationRequest
import me.ralverex.ralverex.features.profile.model.dto.ResetPasswordSendCodeRequest
import me.ralverex.ralverex.features.profile.model.dto.ResetPasswordSetPasswordRequest
import me.ralverex.ralverex.features.profile.model.dto.StoreAndCurrencyChangeRequest
import me.ralverex.ralverex.features.profile.model.dto.SubscriptionUnsubscribeSaveReasonRequest
import me.ralverex.ralverex.features.profile.model.dto.UpdateProfileRequest
import me.ralverex.ralverex.features.shop.model.dto.CartItemAddRequest
import me.ralverex.ralverex.features.shop.model.dto.FlashSaleActivateRequest
import me.ralverex.ralverex.utils.CommonUtils
import me.ralverex.ralverex.utils.TimeUtils

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * A null context puts the instance in testing mode, which changes caching, headers and whether
 * requests leave the device; a non-null context is needed for the cache directory and the device
 * headers.
 */
class WebClient(private val context: Context?) {

    /**
     * Tells the backend where an order or subscription was started. toString gives the wire code
     * placed in request bodies, while parcels carry the constant name, so the two can change
     * independently.
     */
    enum class OrderOrSubscriptionSource : Parcelable {
        DailyDrop,
        WeeklyDrop,
        Store,
        StoreDailyDrop,
        StoreWeeklyDrop,
        CoffeeCardProduct,
        Cart,
        Buy2Items,
        HomeSubscriptionBanner,
        DropsSubscriptionBanner,
        SubscriptionBannerInList,
        Push,
        SubscriptionInBottomBar,
        SubscriptionCheckout,
        SubscriptionBundle,
        SubscriptionProduct;

        /**
         * Every constant replaces Kotlin's name-based toString with a wire code. For example,
         * SubscriptionBundle.toString() yields "bundle_offer", not "SubscriptionBundle".
         */
        override fun toString() = when (this) {
            DailyDrop -> "dd"
            WeeklyDrop -> "wd"
            Store -> "store"
            StoreDailyDrop -> "store_dd"
            StoreWeeklyDrop -> "store_wd"
            CoffeeCardProduct -> "coffee_card"
            Cart -> "cart"
            Buy2Items -> "buy_2_items"
            HomeSubscriptionBanner -> "home_subscription_banner"
            DropsSubscriptionBanner -> "drops_subscription_banner"
            SubscriptionBannerInList -> "subscription_banner_in_list"
            Push -> "push"
            SubscriptionInBottomBar -> "subscription_in_bottom_bar"
            SubscriptionCheckout -> "subscription_checkout"
            SubscriptionBundle -> "bundle_offer"
            SubscriptionProduct -> "subscription_product"
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes name rather than toString(), so createFromParcel can restore the constant with
         * valueOf; valueOf would throw on a wire code such as "dd".
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        /**
         * Kotlin turns the companion named CREATOR into a static field of that name on the enum
         * class, which is where Android's Parcelable machinery looks for the creator.
         */
        companion object CREATOR : Parcelable.Creator<OrderOrSubscriptionSource> {
            /**
             * readString()!! throws on a null entry, and valueOf throws IllegalArgumentException
             * for a name that matches no constant.
             */
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<OrderOrSubscriptionSource>(size)
        }
    }

    /**
     * True only when no Context was given; the client builder, send and populateHeaders all check
     * it.
     */
    private val isTesting = context == null
    /**
     * Shared client for most shop calls. sendWithLongTimeouts derives a copy from it through
     * newBuilder, which in OkHttp keeps the same connection pool and cache. The 30-second limits
     * apply separately to the connect, read and write phases, not to the whole call.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(30, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        writeTimeout(30, TimeUnit.SECONDS)
        if (!isTesting)
            // 20 * 1024 * 1024 = 20,971,520 bytes of on-disk response cache; skipped in testing
            // because createCacheDir needs a Context.
            cache(Cache(createCacheDir(), 20 * 1024 * 1024))
        // Body-level logging is added only in debug builds, and the X-Access-Token value is
        // redacted from those logs.
        if (Environment.IS_DEBUG) {
            addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                redactHeader("X-Access-Token")
            })
        }
        // Added in every build as a network interceptor, so it sees requests at the network level
        // rather than at the application level where the logging interceptor sits.
        addNetworkInterceptor(StethoInterceptor())
    }.build()
    /**
     * Written only in testing mode, where it holds the most recently built request in place of
     * sending it; each call overwrites it.
     */
    private var lastRequest: WebRequest? = null
    private val random = Random()
    // Randomized browser version numbers used in the geo suggests User-Agent
    private val geoSuggestsParamVersion1 = random.nextInt(16) + 8
    /**
     * Since nextInt(n) returns 0 to n-1, the four values fall in 8..23, 1..11, 200..737 and
     * 10..109. They are drawn once per WebClient instance, so every geo search from one instance
     * carries the same values.
     */
    private val geoSuggestsParamVersion2 = random.nextInt(11) + 1
    private val geoSuggestsParamVersion3 = random.nextInt(538) + 200
    private val geoSuggestsParamVersion4 = random.nextInt(100) + 10


    /**
     * Reached only when context is non-null, so the !! holds. Creates okhttp-app-cache under the
     * app cache directory on first use and returns it for the Cache.
     */
    private fun createCacheDir(): File {
        val dir = File(context!!.cacheDir, "okhttp-app-cache")
        if (!dir.exists())
            dir.mkdirs()
        return dir
    }

    /**
     * The send overloads form a chain of defaults. This one asks for the access token, the next
     * adds the shared client, the next looks up the token, and only the five-argument form does
     * the work.
     */
    private fun send(builder: WebRequest.Builder, handler: WebResponseHandler?) = send(builder, true, handler)

    private fun send(builder: WebRequest.Builder, withToken: Boolean, handler: WebResponseHandler?) = send(builder, client, withToken, handler)

    /**
     * The access token is read from App.injector at send time, so a token replaced between calls
     * is picked up. With withToken false, null is passed and no X-Access-Token header is added.
     */
    private fun send(builder: WebRequest.Builder, client: OkHttpClient, withToken: Boolean, handler: WebResponseHandler?) = send(builder, client, if (withToken) App.injector.token.accessToken else null, true, handler)

    /**
     * Headers are added before build so they become part of the built request. In testing mode the
     * request is built but never started. The boolean passed to request.send is true only for the
     * refresh-token URL, and both sides of that comparison use the current baseUrl.
     */
    private fun send(builder: WebRequest.Builder, client: OkHttpClient, accessToken: String?, addHeaders: Boolean, handler: WebResponseHandler?): WebRequestInterface {
        if (addHeaders)
            populateHeaders(builder, accessToken)
        val request = builder.build(handler, client)
        if (isTesting)
            lastRequest = request
        else {
            val url = request.request.url.toString()
            request.send(url == "$baseUrl/api/v2/users/refresh_token")
        }
        return request
    }

    /**
     * Used for order, subscription and card calls. Each call builds a fresh client copy with
     * 3-minute connect, read and write timeouts and always attaches the access token.
     */
    private fun sendWithLongTimeouts(builder: WebRequest.Builder, handler: WebResponseHandler) = send(builder, getOkHttpClient(3), true, handler)

    /**
     * Takes RequestBuilder, not WebRequest.Builder specifically. The Accept headers are always
     * set; User-Agent and Device-Id need the Context, so they are skipped in testing.
     */
    private fun populateHeaders(builder: RequestBuilder, accessToken: String?) {
        builder.addHeader("Accept-Charset", "UTF-8").addHeader("Accept", "application/json")
        if (!isTesting) {
            val platform = when (CommonUtils.getScreenType(context!!)) {
                CommonUtils.ScreenType.Tablet7 -> "tablet7"
                CommonUtils.ScreenType.Tablet10 -> "tablet10"
                else -> null
            }
            // For example, a Tablet10 screen adds " tablet10" after the version name, while screen
            // types other than Tablet7 and Tablet10 add nothing.
            val userAgent = "MonsterDeals Android v${CommonUtils.getVersionName(context)}${if (platform == null) "" else " $platform"}"
            builder.addHeader("User-Agent", userAgent)
            builder.addHeader("Device-Id", CommonUtils.getDeviceId(context))
        }
        val abId = App.injector.abTest.abTestId
        if (abId != null)
            builder.addHeader("Ab-id", abId.toString())
        // Ab-var is sent only together with Ab-id: when abTestId is null the let is skipped and
        // the variation is never read.
        val abVar = abId?.let { App.injector.abTest.abTestVariation }
        if (abVar != null)
            builder.addHeader("Ab-var", abVar.toString())
        val token = accessToken
        if (token != null)
            builder.addHeader("X-Access-Token", token)
        // X-Uuid is added whenever App.injector holds a UUID, including on calls sent without an
        // access token.
        val uuid = App.injector.userUUID
        if (uuid != null)
            builder.addHeader("X-Uuid", uuid)
    }

    /**
     * The flag is appended only when customAbSegment is true, giving
     * "...show_dd_on_start&custom_ab_segment=true"; otherwise the URL ends at show_dd_on_start.
     */
    fun requestConfig(customAbSegment: Boolean, handler: WebResponseHandler): WebRequestInterface {
        return send(WebRequest.Builder()
                .url("$baseUrl/api/v2/config?fields=geo,ab_id,show_dd_on_start${if (customAbSegment) "&custom_ab_segment=true" else ""}"), handler)
    }

    /**
     * Posts a price calculation for one product. The single selected option becomes a one-entry
     * map from optionId to optionValueId, and the store is sent as its getStoreCode value.
     */
    fun requestCheckoutForProduct(store: ProfileType.Store, currencyCode: String, productId: Long, optionId: Long, optionValueId: Long, quantity: Int?, couponCode: String?, source: OrderOrSubscriptionSource, applyDiscount: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/checkout_discount")
        builder.bodyJson(WebRequest.HttpMethod.Post, CheckoutForProductRequest(getStoreCode(store), currencyCode, productId, mapOf(optionId to optionValueId), quantity, couponCode, source.toString(), applyDiscount))
        return send(builder, handler)
    }

    /**
     * Same endpoint as requestCheckoutForProduct but without a product, and the source is fixed to
     * the Cart wire code "cart".
     */
    fun requestCartContentForCheckout(store: ProfileType.Store, currencyCode: String, quantity: Int?, couponCode: String?, applyDiscount: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/checkout_discount")
        builder.bodyJson(WebRequest.HttpMethod.Post, CartContentForCheckoutRequest(getStoreCode(store), currencyCode, quantity, couponCode, OrderOrSubscriptionSource.Cart.toString(), applyDiscount))
        return send(builder, handler)
    }

    fun requestCartItemAdd(productId: Long, variantId: Long, quantity: Long?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/cart")
        builder.bodyJson(WebRequest.HttpMethod.Post, CartItemAddRequest(productId, variantId, quantity))
        return send(builder, handler)
    }

    /**
     * handler comes first because the IDs are a vararg. The IDs go into the path, so IDs 3, 7 and
     * 9 give DELETE /api/v1/cart/3,7,9 and one call removes several items.
     */
    fun requestCartItemRemove(handler: WebResponseHandler, vararg cartItemsIds: Long): WebRequestInterface {
        val builder = WebRequest.Builder().url(baseUrl + formatStringForMachine("/api/v1/cart/%s", getIdsStringCommaSeparated(*cartItemsIds)))
        builder.delete()
        return send(builder, handler)
    }

    /**
     * Fetches one page (page 0) of at most 50 cards; no further pages are requested.
     */
    fun requestCards(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/users/cards?page=0&per_page=50&order=-created"), handler)

    fun requestCardAdd(paymentMethodId: String, isDefault: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/users/cards")
        builder.bodyJson(WebRequest.HttpMethod.Post, CardAddRequest(paymentMethodId, isDefault))
        return sendWithLongTimeouts(builder, handler)
    }

    fun requestCardRemove(cardId: Long, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v2/users/cards/%s", cardId)}")
        builder.delete()
        return send(builder, handler)
    }

    /**
     * Store code and currency travel as query parameters here rather than in the body, and the
     * source is fixed to "cart".
     */
    fun requestOrderCreateForCart(cardId: Long?, cardToken: String?, store: ProfileType.Store, currencyCode: String, count: Int?, useBonus: Boolean, addressId: Long?, isGift: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/orders?_store=%s&_currency=%s", getStoreCode(store), currencyCode)}")
        builder.bodyJson(WebRequest.HttpMethod.Post, OrderCreateRequest(null, cardId, cardToken, null, null, null, count, null, useBonus, OrderOrSubscriptionSource.Cart.toString(), null, addressId, isGift))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * The chosen option becomes a one-entry map, as in requestCheckoutForProduct, and
     * source.toString() supplies the wire code.
     */
    fun requestOrderCreateForProduct(cardToken: String?, cardId: Long?, couponCode: String?, store: ProfileType.Store, currencyCode: String, productId: Long, variantId: Long?, optionId: Long, optionValueId: Long, count: Int?, useBonus: Boolean, source: OrderOrSubscriptionSource, addressId: Long?, bonusId: Long?, isGift: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/orders?_store=%s&_currency=%s", getStoreCode(store), currencyCode)}")
        builder.bodyJson(WebRequest.HttpMethod.Post, OrderCreateRequest(cardToken, cardId, couponCode, mapOf(optionId to optionValueId), productId, variantId, count, null, useBonus, source.toString(), addressId, bonusId, isGift))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * Creates an order from a payment intent ID alone: every other field is null and bonus use is
     * false.
     */
    fun requestOrderCreate(paymentIntentId: String, isGift: Boolean, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/orders")
        builder.bodyJson(WebRequest.HttpMethod.Post, OrderCreateRequest(null, null, null, null, null, null, null, null, false, null, null, null, isGift, paymentIntentId))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * Three overloads share this endpoint. This one sends product, payment and plan details, with
     * the source and the optional secondary source as wire codes.
     */
    fun requestSubscriptionCreate(productId: Long, couponCode: String?, variantId: Long?, cardToken: String?, store: ProfileType.Store, cardId: Long?, source: OrderOrSubscriptionSource, secondarySource: OrderOrSubscriptionSource?, autoRenew: Boolean, trialId: Long?, planId: Long?, addressId: Long?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/users/subscriptions")
        builder.bodyJson(WebRequest.HttpMethod.Post, SubscriptionCreateRequest(null, productId, couponCode, variantId, cardToken, getStoreCode(store), source.toString(), secondarySource?.toString(), addressId, cardId, autoRenew, trialId, planId))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * Sends only the subscription ID and token; every other field is null or false.
     */
    fun requestSubscriptionCreate(subscriptionId: String?, subscriptionToken: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/users/subscriptions")
        builder.bodyJson(WebRequest.HttpMethod.Post, SubscriptionCreateRequest(null, null, null, null, null, null, null, null, null, null, null, null, null, false, subscriptionId, subscriptionToken))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * Wraps the ID and token into an InAppPurchase object and adds the store code, coupon, plan,
     * source and address.
     */
    fun requestSubscriptionCreate(subscriptionId: String, subscriptionToken: String, couponCode: String?, store: ProfileType.Store, planId: Long?, source: OrderOrSubscriptionSource, addressId: Long?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/users/subscriptions")
        builder.bodyJson(WebRequest.HttpMethod.Post, SubscriptionCreateRequest(SubscriptionCreateRequest.InAppPurchase(subscriptionId, subscriptionToken), null, couponCode, null, null, getStoreCode(store), source.toString(), null, addressId, planId, null, null, null))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * Uses PUT with long timeouts to change the email on one subscription.
     */
    fun requestSubscriptionUpdate(subscriptionId: Long, email: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/users/subscriptions/%s", subscriptionId)}")
        builder.bodyJson(WebRequest.HttpMethod.Put, SubscriptionUpdateRequest(email))
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * When present, the email is URL-encoded into an _email query parameter; when it is null the
     * URL has no query string.
     */
    fun requestSubscriptionUnsubscribe(subscriptionId: Long, email: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v2/users/subscriptions/%s", subscriptionId)}${if (email == null) "" else "?_email=${CommonUtils.encodeUrl(email)}"}")
        builder.delete()
        return send(builder, handler)
    }

    /**
     * Sends an empty-bodied POST to the trial path of the subscription, with the access token and
     * normal timeouts.
     */
    fun requestSubscriptionUnsubscribeTrial(subscriptionId: Long, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/users/subscriptions/%s/trial", subscriptionId)}")
        builder.post()
        return send(builder, handler)
    }

    fun requestSubscriptions(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/users/subscriptions"), handler)

    fun requestSubscriptionPlans(currencyCode: String, handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v1/subscription_plans?_currency=%s", currencyCode)}"), handler)

    /**
     * newBuilder copies the shared client's settings, including its interceptors and cache, and
     * overrides only the three timeouts. For example, getOkHttpClient(3) gives 3-minute limits.
     */
    private fun getOkHttpClient(minutes: Int) = client.newBuilder().apply {
        connectTimeout(minutes.toLong(), TimeUnit.MINUTES)
        readTimeout(minutes.toLong(), TimeUnit.MINUTES)
        writeTimeout(minutes.toLong(), TimeUnit.MINUTES)
    }.build()

    /**
     * Sent without an access token. store?.let keeps a null store as null; passing null to
     * getStoreCode would have turned it into "WW".
     */
    fun requestLogin(login: String, password: String, store: ProfileType.Store?, deviceId: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/login")
        builder.bodyJson(WebRequest.HttpMethod.Post, LoginRequest(login, password, store?.let { getStoreCode(it) }, deviceId))
        return send(builder, false, handler)
    }

    /**
     * Handles a null store the same way as requestLogin and is also sent without an access token.
     */
    fun requestRegister(firstName: String, lastName: String, email: String, password: String, phone: String?, store: ProfileType.Store?, referralCode: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users")
        builder.bodyJson(WebRequest.HttpMethod.Post, RegistrationRequest(firstName, lastName, email, password, phone, store?.let { getStoreCode(it) }, referralCode))
        return send(builder, false, handler)
    }

    /**
     * An empty POST sent with the current access token.
     */
    fun requestLogout(handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/logout")
        builder.post()
        return send(builder, handler)
    }

    fun requestProfileRemove(handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/profile")
        builder.delete()
        return send(builder, handler)
    }

    fun requestAcquisition(acquisitionSource: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/acquisition")
        builder.bodyJson(WebRequest.HttpMethod.Post, AcquisitionRequest(acquisitionSource))
        return send(builder, handler)
    }

    /**
     * Both password steps go out without an access token: the first posts the login, and the
     * second posts a code with the new password.
     */
    fun requestPasswordResetSendCode(login: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/users/password/reset")
        builder.bodyJson(WebRequest.HttpMethod.Post, ResetPasswordSendCodeRequest(login))
        return send(builder, false, handler)
    }

    fun requestPasswordSetPassword(code: String, password: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/users/password/set")
        builder.bodyJson(WebRequest.HttpMethod.Post, ResetPasswordSetPasswordRequest(code, password))
        return send(builder, false, handler)
    }

    /**
     * Email-only update; the other five profile fields are sent as null.
     */
    fun requestUpdateProfile(email: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/profile")
        builder.bodyJson(WebRequest.HttpMethod.Post, UpdateProfileRequest(null, null, null, null, null, email))
        return send(builder, handler)
    }

    /**
     * Male maps to "male", any other non-null gender to "female", and null stays null. The birth
     * date is formatted by TimeUtils with DATE_FORMAT_YYYYMMDD.
     */
    fun requestUpdateProfile(firstName: String?, lastName: String?, phone: String?, gender: ProfileType.Gender?, calendar: Calendar?, email: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/profile")
        builder.bodyJson(WebRequest.HttpMethod.Post, UpdateProfileRequest(
                firstName,
                lastName,
                phone,
                gender?.let { if (it == ProfileType.Gender.Male) "male" else "female" },
                TimeUtils.calendarToString(calendar, TimeUtils.DATE_FORMAT_YYYYMMDD, false),
                email
        ))
        return send(builder, handler)
    }

    /**
     * Sent without an access token. The refresh token is read with !!, so calling this with no
     * token data stored throws NullPointerException before anything is built. Its URL is the one
     * send compares against.
     */
    fun requestRefreshToken(handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/refresh_token")
        builder.bodyJson(WebRequest.HttpMethod.Post, RefreshTokenRequest(App.injector.token.data!!.refreshToken))
        return send(builder, false, handler)
    }

    fun requestCategories(store: ProfileType.Store, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder()
        return send(builder.url("$baseUrl${formatStringForMachine("/api/v5/categories?_store=%s", getStoreCode(store))}"), handler)
    }

    /**
     * Joins IDs with commas and no spaces: (3, 7, 9) gives "3,7,9", (5) gives "5", and no IDs give
     * an empty string.
     */
    private fun getIdsStringCommaSeparated(vararg ids: Long): String = StringBuilder().apply {
        ids.forEachIndexed { index, id ->
            append(id)
            if (index != ids.size - 1)
                append(',')
        }
    }.toString()

    /**
     * Several categories share one request through the comma list. For example, IDs 4 and 12 on
     * page 0 with 20 per page give
     * /api/v3/categories/4,12/products?_currency=...&page=0&per_page=20.
     */
    fun requestProductsInCategory(currencyCode: String, page: Int, perPage: Int, handler: WebResponseHandler, vararg categoryIds: Long): WebRequestInterface {
        return send(
                WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/categories/%s/products?_currency=%s&page=%s&per_page=%s", getIdsStringCommaSeparated(*categoryIds), currencyCode, page, perPage)}"),
                handler
        )
    }

    /**
     * Either argument may be null; a null store is sent as null, not as "WW".
     */
    fun requestStoreAndCurrencyChange(store: ProfileType.Store?, currencyCode: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/store")
        builder.bodyJson(WebRequest.HttpMethod.Post, StoreAndCurrencyChangeRequest(store?.let { getStoreCode(it) }, currencyCode))
        return send(builder, handler)
    }

    fun requestProfile(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/users/profile"), handler)

    /**
     * Fetches the latest saved address for the store code with allow_uuid=true; populateHeaders
     * supplies X-Uuid when a UUID is known.
     */
    fun requestDeliveryAddress(store: ProfileType.Store, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder()
        return send(builder.url("$baseUrl${formatStringForMachine("/api/v2/users/addresses/latest?_store=%s&allow_uuid=true", getStoreCode(store))}"), handler)
    }

    /**
     * Every address field is nullable and is passed through unchanged to DeliveryAddressType,
     * including id.
     */
    fun requestDeliveryAddressAdd(id: Int?, firstName: String?, lastName: String?, street: String?, street2: String?, city: String?, state: String?, zipCode: String?, country: String?, phone: String?, email: String?, comment: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/addresses")
        builder.bodyJson(WebRequest.HttpMethod.Post, DeliveryAddressType(id, firstName, lastName, street, street2, city, state, zipCode, country, phone, email, comment))
        return send(builder, handler)
    }

    /**
     * Requests up to 10000 orders in a single page.
     */
    fun requestOrders(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v3/orders?page=0&per_page=10000"), handler)

    fun requestRegisterDeviceToken(token: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/devices")
        builder.bodyJson(WebRequest.HttpMethod.Post, RegisterDeviceTokenRequest(token))
        return send(builder, handler)
    }

    /**
     * handler may be null here, as in requestSendNotification.
     */
    fun requestPushOpened(taskId: Long, handler: WebResponseHandler?): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v1/users/tasks/%s/open", taskId)}")
        builder.post()
        return send(builder, handler)
    }

    /**
     * Only the currency and isFakeDrops vary. The other flags are fixed to true and drop_size to
     * 2; for example, isFakeDrops false ends the URL with "is_fake_drops=false".
     */
    fun requestWeeklyDropProducts(currencyCode: String, isFakeDrops: Boolean, handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/weekly_drop?_currency=%s&drop_size=2&is_multiple_stripe_accounts=true&is_multiple_plans=true&is_delivery_options_group=true&is_support_annual_plans=true&is_separated_subcriptions=true&is_fake_drops=%s", currencyCode, isFakeDrops)}"), handler)

    fun requestStripeKey(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/stripe"), handler)

    fun requestAbTests(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v1/ab_tests"), handler)

    fun requestAbTestsSetSegment(segment: Int, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/ab_segment")
        builder.bodyJson(WebRequest.HttpMethod.Post, ABTestsSetSegmentRequest(segment))
        return send(builder, handler)
    }

    fun requestSubscriptionUnsubscribeReasons(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/users/unsubscription_reasons"), handler)

    fun requestSubscriptionUnsubscribeSaveReason(subscriptionId: Long, reasonId: Long, comment: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/unsubscription_reasons")
        builder.bodyJson(WebRequest.HttpMethod.Post, SubscriptionUnsubscribeSaveReasonRequest(subscriptionId, reasonId, comment))
        return send(builder, handler)
    }

    fun requestSubscriptionCharge(subscriptionId: Long, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/users/subscriptions/%s/charge", subscriptionId)}")
        builder.post()
        return sendWithLongTimeouts(builder, handler)
    }

    /**
     * token!! throws NullPointerException when token is null, before the request is built. The
     * other overload posts to the same path with no body.
     */
    fun requestSubscriptionCharge(subscriptionId: Long, token: String?, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v3/users/subscriptions/%s/charge", subscriptionId)}")
        builder.bodyJson(WebRequest.HttpMethod.Post, SubscriptionChargeRequest(token!!))
        return sendWithLongTimeouts(builder, handler)
    }

    fun requestLastPaymentMethod(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v2/users/cards/latest"), handler)

    fun requestSendNotification(category: String, productId: Long, deviceToken: String, handler: WebResponseHandler?): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/notifications/on_demand")
        builder.bodyJson(WebRequest.HttpMethod.Post, SendNotificationRequest(category, productId, deviceToken))
        return send(builder, handler)
    }

    fun requestCreateInviteFriendsLink(deviceId: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/users/referral_links")
        builder.bodyJson(WebRequest.HttpMethod.Post, InviteFriendLinkCreateRequest(deviceId))
        return send(builder, handler)
    }

    /**
     * Looks up one referral link by ID and passes the device ID as a query parameter.
     */
    fun requestCheckInviteFriendsLink(referralLinkId: Long, deviceId: String, handler: WebResponseHandler): WebRequestInterface = send(
            WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v1/users/referral_links/%s?device_id=%s", referralLinkId, deviceId)}"),
            handler
    )

    fun requestDeeplinkAttributes(deeplinkId: String, handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl${formatStringForMachine("/api/v1/deeplinks/%s/details", deeplinkId)}"), handler)

    /**
     * Posts an argument-free FlashSaleActivateRequest body.
     */
    fun requestFlashSaleActivate(handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v2/users/flash_sale")
        builder.bodyJson(WebRequest.HttpMethod.Post, FlashSaleActivateRequest())
        return send(builder, handler)
    }

    fun requestDeeplinkCreate(title: String, description: String, imageUrl: String, attributes: Map<String, String>, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/deeplinks")
        builder.bodyJson(WebRequest.HttpMethod.Post, DeeplinkCreateRequest(title, description, imageUrl, attributes))
        return send(builder, handler)
    }

    /**
     * Posts to bonus_points, the same path that requestBonusPointsInfos reads with GET.
     */
    fun requestNotificationsPermissionActivate(deviceId: String, handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v1/bonus_points")
        builder.bodyJson(WebRequest.HttpMethod.Post, NotificationsPermissionActivateRequest(deviceId))
        return send(builder, handler)
    }

    fun requestBonusPointsInfos(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v1/bonus_points"), handler)

    fun requestLifestyle(handler: WebResponseHandler): WebRequestInterface = send(WebRequest.Builder().url("$baseUrl/api/v3/users/subscriptions/lifestyle"), handler)

    fun requestUseSpinAndWin(handler: WebResponseHandler): WebRequestInterface {
        val builder = WebRequest.Builder().url("$baseUrl/api/v3/users/spin_and_win")
        builder.post()
        return send(builder, handler)
    }

    /**
     * Goes to geoSearchUrl instead of baseUrl and passes addHeaders false with no token, so no
     * app, A/B, UUID or token headers are added; its headers are set here instead. It uses the
     * shared client with 30-second timeouts. The query and language are URL-encoded, and results
     * are limited to 10 US addresses.
     */
    fun requestGeoSuggests(query: String, languageCode: String, handler: WebResponseHandler): WebRequestInterface {
        val url = formatStringForMachine("$geoSearchUrl?q=%s&dedupe=1&accept-language=%s&countrycodes=us&format=jsonv2&addressdetails=1&limit=10", CommonUtils.encodeUrl(query), CommonUtils.encodeUrl(languageCode))
        val builder = WebRequest.Builder().url(url)
        builder.addHeader("Accept-Charset", "UTF-8").addHeader("Accept", "*/*").addHeader("Accept-Language", "en-US,en;q=0.9").addHeader("Referer", url).addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_$geoSuggestsParamVersion1" + "_$geoSuggestsParamVersion2) AppleWebKit/$geoSuggestsParamVersion3.$geoSuggestsParamVersion4 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/$geoSuggestsParamVersion3.$geoSuggestsParamVersion4")
        return send(builder, client, null, false, handler)
    }

    companion object {

        /**
         * The shop server. It defaults to the real one; the system property "ralverex.baseUrl", or
         * an assignment before the first request, points the app at another server.
         */
        @JvmStatic
        var baseUrl: String = System.getProperty("ralverex.baseUrl") ?: "https://shop.example"

        /**
         * The address search behind requestGeoSuggests; the system property
         * "ralverex.geoSearchUrl", or an assignment, points it at another server.
         */
        @JvmStatic
        var geoSearchUrl: String = System.getProperty("ralverex.geoSearchUrl") ?: "https://nominatim.openstreetmap.org/search.php"

        fun getFullImageUrl(url: String?) = getFullImageUrlStaff(url)

        @JvmStatic
        fun getFullImageUrl(url: String?, width: Int, height: Int) = getFullImageUrlStaff(url, width, height)

        @JvmStatic
        fun getFullImageUrl(url: String?, height: Int) = getFullImageUrlStaff(url, height = height)

        private fun getFullImageUrlStaff(url: String?, width: Int? = null, height: Int? = null): String? =
                (url
                        ?.let { if (!it.startsWith("http")) "http:$it" else it }
                        ?.let {
                            when {
                                // A width without a height is never appended: with height null,
                                // the else branch returns the URL unchanged.
                                width != null && height != null -> "$it?width=$width&height=$height"
                                height != null -> "$it?height=$height"
                                else -> it
                            }
                        }
                        ?.let { if (Patterns.WEB_URL.matcher(it).matches()) it else null })

        /**
         * Only "US" and "GB" map to their own stores; every other code, known or unknown, maps to
         * WW.
         */
        fun getStore(storeCode: String) = when (storeCode) {
            "US" -> ProfileType.Store.US
            "GB" -> ProfileType.Store.UK
            "EU", "CA", "NZ", "AU", "WW" -> ProfileType.Store.WW
            else -> ProfileType.Store.WW
        }

        /**
         * getStore(getStoreCode(s)) returns s for US, UK and WW. UK is sent as "GB", and both WW
         * and null are sent as "WW".
         */
        fun getStoreCode(store: ProfileType.Store?): String = when (store) {
            ProfileType.Store.US -> "US"
            ProfileType.Store.UK -> "GB"
            else -> "WW"
        }
    }
}
