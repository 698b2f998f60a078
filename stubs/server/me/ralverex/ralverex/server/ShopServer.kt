// The local replacement of the shop backend (stubs/server): an HTTP server on 127.0.0.1 that serves
// every endpoint of network/WebClient.kt, the address search and the product images, from the
// state in ShopState seeded by seed.json. Not part of the app; tests and the start run it.
package me.ralverex.ralverex.server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class ShopServer(seedFile: File = File(System.getProperty("shop.seed", "stubs/server/me/ralverex/ralverex/server/seed.json"))) {
    /** Test-only hook: card charges and store purchases succeed only when a test sets this. */
    @Volatile var paymentsSucceed = false
    /** Lifetime of an access token; a test makes it short to see the token expire and refresh. */
    @Volatile var tokenLifetimeMillis = 60L * 60 * 1000
    /** Added to the server's clock, so that a test can let timers and subscriptions run out. */
    @Volatile var timeShiftMillis = 0L
    /** "METHOD path?query" of each request received, in order. */
    val received: MutableList<String> = CopyOnWriteArrayList() // the tests read it while the server adds to it

    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    val state = ShopState(whole(json.fromJson(seedFile.readText())) as Json, { System.currentTimeMillis() + timeShiftMillis }, { paymentsSucceed }, { tokenLifetimeMillis })
    private val seed = state.seed
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private class Route(val method: String, val pattern: Regex, val handle: (Call) -> Any?)
    private val routes = mutableListOf<Route>()
    private fun route(method: String, path: String, handle: (Call) -> Any?) {
        routes.add(Route(method, Regex(path.replace(Regex("\\{\\w+\\}"), "([^/]+)")), handle))
    }

    inner class Call(private val ex: HttpExchange, val params: List<String>) {
        val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val accessToken: String? = ex.requestHeaders.getFirst("X-Access-Token")
        val uuid: String? = ex.requestHeaders.getFirst("X-Uuid")
        val deviceId: String? = ex.requestHeaders.getFirst("Device-Id")
        private val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        @Suppress("UNCHECKED_CAST")
        val body: Json by lazy {
            if (text.isBlank()) emptyMap() else (runCatching { whole(json.fromJson(text)) }.getOrNull() as? Json ?: throw ApiError(400, "bad_request", "The request is not valid JSON"))
        }
        val user: ShopState.User? by lazy { state.user(accessToken) }
        fun requireUser() = user ?: throw ApiError(401, "unauthorized", "Please log in")
        /** The user, else the guest of this uuid: guests keep cards, orders and subscriptions. */
        fun payer() = user ?: anonymousBag?.let { state.guest(it) } ?: requireUser()
        val anonymousBag: ShopState.Bag? get() = uuid?.let { state.bag(it) }
        val bag: ShopState.Bag get() = user?.bag ?: anonymousBag ?: throw ApiError(400, "uuid_required", "The X-Uuid header is missing")
        fun currency() = (query["_currency"] ?: user?.currency ?: anonymousBag?.currency ?: "USD").also { state.rate(it) }
        fun id(index: Int = 0) = params[index].toLongOrNull() ?: throw ApiError(404, "not_found", "Not found")
        fun required(key: String, message: String) = body.str(key)?.takeIf { it.isNotBlank() } ?: throw fieldError(key, "required", message)
    }

    fun start(): ShopServer {
        state.baseUrl = baseUrl
        server.executor = Executors.newCachedThreadPool { Thread(it, "shop-server").apply { isDaemon = true } }
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        received.add("${ex.requestMethod} $path${ex.requestURI.rawQuery?.let { "?$it" } ?: ""}")
        var status = 200
        var bytes: ByteArray? = null
        var type = "application/json; charset=utf-8"
        try {
            val matching = routes.mapNotNull { r -> r.pattern.matchEntire(path)?.let { r to it.groupValues.drop(1).map { v -> URLDecoder.decode(v, "UTF-8") } } }
            if (matching.isEmpty()) throw ApiError(404, "not_found", "Not found")
            val (r, params) = matching.find { it.first.method == ex.requestMethod } ?: throw ApiError(405, "method_not_allowed", "Method not allowed")
            val result = synchronized(state) { r.handle(Call(ex, params)) }
            when (result) {
                null -> status = 204
                is ByteArray -> { bytes = result; type = "image/png" }
                else -> bytes = json.toJson(result).toByteArray()
            }
        } catch (e: ApiError) {
            status = e.status
            val fields = e.fields.takeIf { it.isNotEmpty() }?.mapValues { mapOf("code" to it.value.first, "message" to it.value.second) }
            bytes = json.toJson(mapOf("error" to mapOf("code" to e.code, "message" to e.message, "fields" to fields))).toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            bytes = json.toJson(mapOf("error" to mapOf("code" to "server_error", "message" to "Something went wrong"))).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    /** Moshi reads every JSON number as a Double; whole ones become Longs again, so that they are written back as 1, not 1.0. */
    private fun whole(value: Any?): Any? = when (value) {
        is Double -> if (value == Math.rint(value) && Math.abs(value) < 1e15) value.toLong() else value
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map { whole(it) }
        else -> value
    }

    private val png: ByteArray by lazy {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(0x4A90D9); fillRect(0, 0, 64, 64); dispose() }
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun page(c: Call, items: List<Any?>, defaultSize: Int): Json {
        val page = c.query["page"]?.toIntOrNull() ?: 0
        val size = c.query["per_page"]?.toIntOrNull() ?: defaultSize
        if (page < 0 || size < 1) throw ApiError(400, "invalid_page", "Invalid page")
        val from = minOf(items.size.toLong(), page.toLong() * size).toInt()
        return mapOf("collection" to items.subList(from, minOf(items.size, from + size)), "page" to page, "per_page" to size, "is_last_page" to (from + size >= items.size))
    }

    private fun withImages(list: List<Json>): List<Json> = list.map { it + mapOf("image_url" to "$baseUrl/images/c${it.long("id")}.png", "children" to withImages(it.objs("children"))) }

    init {
        val s = state
        // region config, catalogue, drops
        route("GET", "/api/v2/config") { c ->
            val bag = c.bag
            val test = s.abTest(bag.segment)
            val bonus = seed.obj("bonus_points")!!
            val store = c.user?.store ?: bag.store ?: "US"
            val country = bag.address?.str("country") ?: store.takeIf { it != "WW" }
            seed.obj("config")!! + mapOf(
                "ab" to mapOf("segment" to bag.segment, "features" to (test?.obj("features") ?: emptyMap<String, Any>()),
                    "ab_id" to test?.long("id"), "ab_name" to test?.str("name"), "ab_var" to test?.let { 1 }),
                "bonus_points" to mapOf("percent_limit" to bonus.long("percent_limit"), "reasons" to mapOf(
                    "referral_registration" to bonus.long("referral_registration"), "notifications_permission" to bonus.long("notifications_permission"),
                    "notifications_permission_usd" to s.money(BigDecimal(bonus.long("notifications_permission")!!).divide(BigDecimal(s.pointsPerUnit))))),
                "country" to country?.let { code -> seed.objs("countries").find { it.str("code") == code } }?.let { mapOf("prefix" to it.long("calling_code"), "code" to it.str("code")) },
                "suggested_store" to mapOf("store" to store, "currency" to (c.user?.currency ?: bag.currency ?: s.currencyOf(store))),
                "geo" to mapOf("countries" to seed.objs("countries"), "currencies" to s.currencies.values.map { it - "rate" },
                    "supported_countries" to seed.objs("countries").map { it.str("code") }, "supported_currencies" to s.currencies.keys.toList())
            )
        }
        route("GET", "/api/v5/categories") { c -> s.storeOf(c.query["_store"]); mapOf("collection" to withImages(s.categories)) }
        route("GET", "/api/v3/categories/{ids}/products") { c ->
            val ids = c.params[0].split(',').map { it.toLongOrNull()?.takeIf { id -> s.findCategory(id) != null } ?: throw ApiError(404, "not_found", "No such category") }
            val inside = s.categoryIdsWithChildren(ids)
            val currency = c.currency()
            page(c, s.products.values.filter { p -> p.categories.any { it in inside } }.sortedBy { it.id }.map { s.productJson(it, currency) }, 50)
        }
        route("GET", "/api/v3/weekly_drop") { c ->
            val u = c.user
            val bag = c.bag
            val currency = c.currency()
            val drops = seed.obj("drops")!!
            val (timer10m, timer4h) = s.spinTimers(bag)
            val bundle = seed.obj("bundle_offer")!!.takeIf { s.feature(bag, "android_bundle_offer") }?.let { b ->
                val expired = bag.firstSeen + b.long("hours")!! * 3600 * 1000
                fun part(id: Long) = s.products[id]!!.let { p -> mapOf("price" to s.money(s.conv(p.price, currency)), "merchant_id" to p.merchantId,
                    "modification_id" to p.modifications.keys.first(), "delivery_id" to s.merchants[p.merchantId]!!.objs("delivery_options").first().long("id")) }
                if (expired > s.clock()) mapOf("expired" to s.date(expired), "product" to part(b.long("product_id")!!), "bundle" to part(b.long("bundle_product_id")!!),
                    "premium_discount" to s.money(s.conv(b.money("premium_discount")!!, currency))) else null
            }
            mapOf(
                "subscriptions" to s.subscribedJson(u, currency), "subscription_plans" to s.plansJson(currency, bag),
                "products" to mapOf("current" to s.dropJson(drops.obj("current")!!, 0, u, currency),
                    "previous" to drops.objs("previous").mapIndexed { i, d -> s.dropJson(d, -(i + 1), u, currency) },
                    "next" to drops.objs("next").mapIndexed { i, d -> s.dropJson(d, i + 1, u, currency) },
                    "weekly" to drops.obj("weekly")?.let { s.dropJson(it, 0, u, currency) }),
                "unpaid_subscription" to u?.let { s.subscriptionsOf(it) }?.find { it.status == "unpaid" }?.let { mapOf("subscription_id" to it.id, "payment_method" to "card") },
                "is_new_user" to (u == null || u.orders.isEmpty()),
                "coffee_card" to mapOf("points" to (u?.coffeePoints ?: 0), "coffee_card_category_id" to seed.obj("coffee_card")!!.long("category_id")),
                "flash_sale" to s.flashSale(bag), "bundle_offer" to bundle, "is_fake_drops" to (c.query["is_fake_drops"] == "true"),
                "spin_and_win" to mapOf("10m_timer_expired" to s.date(timer10m), "4h_timer_expired" to s.date(timer4h), "category_id" to seed.obj("spin_and_win")!!.long("category_id"))
            )
        }
        route("GET", "/api/v1/subscription_plans") { c -> val cur = c.currency(); mapOf("subscriptions" to s.subscribedJson(c.user, cur), "subscription_plans" to s.plansJson(cur, c.user?.bag ?: c.anonymousBag)) }
        route("GET", "/api/v2/stripe") { _ -> mapOf("publishable_key" to seed.str("stripe_publishable_key")) }
        route("GET", "/api/v1/ab_tests") { _ -> seed.objs("ab_tests").map { it - "features" - "id" } }
        route("POST", "/api/v2/users/ab_segment") { c ->
            val segment = c.body.long("ab_segment")?.toInt()?.takeIf { it in 1..6 } ?: throw fieldError("ab_segment", "invalid", "The segment must be 1 to 6")
            c.bag.segment = segment; null
        }
        route("GET", "/search.php") { c ->
            val words = (c.query["q"] ?: "").lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
            val countries = (c.query["countrycodes"] ?: "").lowercase().split(',').filter { it.isNotEmpty() }
            seed.objs("addresses").filter { a -> words.isNotEmpty() && words.all { a.str("display_name")!!.lowercase().contains(it) } &&
                (countries.isEmpty() || a.obj("address")?.str("country_code") in countries) }.take(c.query["limit"]?.toIntOrNull() ?: 10)
        }
        route("GET", "/images/{name}") { _ -> png }
        // endregion

        // region users
        route("POST", "/api/v2/users") { c -> s.register(c.body, c.anonymousBag, c.deviceId ?: c.body.str("device_id")).let { s.profileJson(it) + ("token" to s.issue(it)) } }
        route("POST", "/api/v2/users/login") { c -> s.login(c.body, c.anonymousBag).let { s.profileJson(it) + ("token" to s.issue(it)) } }
        route("POST", "/api/v2/users/refresh_token") { c -> s.refresh(c.body.str("refresh_token")) }
        route("POST", "/api/v2/users/logout") { c -> c.requireUser(); s.logout(c.accessToken!!); null }
        route("GET", "/api/v2/users/profile") { c -> s.profileJson(c.requireUser()) }
        route("POST", "/api/v2/users/profile") { c -> c.requireUser().let { s.updateProfile(it, c.body); s.profileJson(it) } }
        route("DELETE", "/api/v2/users/profile") { c ->
            val u = c.requireUser()
            s.users.remove(u.id)
            s.sessions.values.filter { it.userId == u.id }.forEach { s.sessions.remove(it.access); s.sessions.remove(it.refresh) }
            null
        }
        route("POST", "/api/v1/users/password/reset") { c -> s.sendResetCode(c.required("login", "Enter your email")); null }
        route("POST", "/api/v1/users/password/set") { c -> s.setPassword(c.body.str("code"), c.body.str("password")).let { s.profileJson(it) + ("token" to s.issue(it)) } }
        route("POST", "/api/v2/users/store") { c ->
            val store = s.storeOf(c.body.str("store"))
            val currency = c.body.str("currency")?.also { s.rate(it) }
            val u = c.user
            if (u != null) {
                store?.let { u.store = it }; currency?.let { u.currency = it }
                s.profileJson(u)
            } else {
                store?.let { c.bag.store = it }; currency?.let { c.bag.currency = it }
                null
            }
        }
        route("POST", "/api/v2/users/acquisition") { c -> c.bag.acquisition = c.required("acquisition_source_v2", "The source is missing"); null }
        route("POST", "/api/v2/users/devices") { c ->
            val token = c.required("token", "The device token is missing")
            c.bag.deviceTokens.add(token)
            println("[shop server] Device token registered: $token")
            null
        }
        route("POST", "/api/v1/users/tasks/{id}/open") { c -> c.bag.openedPushes.add(c.id()); null }
        route("POST", "/api/v2/notifications/on_demand") { c ->
            val category = c.body.str("category")
            if (category != "wd_checkout" && category != "wd_delivery_address") throw fieldError("category", "invalid", "Unknown notification")
            val productId = c.body.obj("meta")?.long("product_id")
            if (s.products[productId] == null) throw fieldError("meta", "not_found", "No such product", 404)
            c.bag.notifications.add(mapOf("category" to category, "product_id" to productId, "token" to c.required("token", "The device token is missing"))); null
        }
        route("GET", "/api/v2/users/addresses/latest") { c -> c.bag.address ?: emptyMap<String, Any?>() } // none yet: an empty one, which the form fills
        route("POST", "/api/v2/users/addresses") { c ->
            val b = c.body
            val fields = mutableMapOf<String, Pair<String, String>>()
            for ((key, label) in listOf("first_name" to "first name", "last_name" to "last name", "street_address1" to "address", "city" to "city", "postcode" to "postcode", "country" to "country"))
                if (b.str(key).isNullOrBlank()) fields[key] = "required" to "Enter your $label"
            val country = seed.objs("countries").find { it.str("code") == b.str("country") }
            if (!b.str("country").isNullOrBlank() && country == null) fields["country"] = "invalid" to "We don't deliver to this country"
            if (country?.str("code") == "US" && b.str("state").isNullOrBlank()) fields["state"] = "required" to "Enter your state"
            b.str("email")?.let { runCatching { s.email(it) }.onFailure { fields["email"] = "invalid" to "Enter a valid email" } }
            if (fields.isNotEmpty()) throw ApiError(400, fields.values.first().first, "Please check the address", fields)
            (b - "error" + ("country_name" to country!!.str("name"))).also { c.bag.address = it }
        }
        route("POST", "/api/v1/users/referral_links") { c ->
            val u = c.requireUser()
            val id = s.newId()
            s.referralLinks[id] = u.id to c.required("device_id", "The device id is missing")
            mapOf("id" to id)
        }
        route("GET", "/api/v1/users/referral_links/{id}") { c ->
            val (owner, ownerDevice) = s.referralLinks[c.id()] ?: throw ApiError(404, "not_found", "This invitation link is not valid")
            val device = c.query["device_id"] ?: throw fieldError("device_id", "required", "The device id is missing")
            val success = device != ownerDevice && c.user == null && s.users.values.none { it.deviceId == device } && (s.referredDevices[device] ?: owner) == owner
            if (success) { s.referredDevices[device] = owner; c.uuid?.let { s.referredDevices[it] = owner } }
            mapOf("success" to success)
        }
        route("POST", "/api/v1/deeplinks") { c ->
            c.required("title", "The title is missing"); c.required("description", "The description is missing"); c.required("image_url", "The image is missing")
            c.body.obj("attributes")?.takeIf { it.isNotEmpty() } ?: throw fieldError("attributes", "required", "The link has no attributes")
            val id = s.token().take(10)
            s.deeplinks[id] = c.body
            mapOf("link" to seed.str("app_link_prefix") + id)
        }
        route("GET", "/api/v1/deeplinks/{id}/details") { c ->
            mapOf("attributes" to (s.deeplinks[c.params[0]]?.obj("attributes") ?: throw ApiError(404, "not_found", "This link is not valid")))
        }
        route("POST", "/api/v1/bonus_points") { c ->
            val device = c.required("device_id", "The device id is missing")
            if ((c.body.str("reason") ?: "notifications_permission") != "notifications_permission") throw fieldError("reason", "invalid", "Unknown reason")
            val points = seed.obj("bonus_points")!!.long("notifications_permission")!!.toInt()
            val u = c.user
            val success = s.rewardedDevices.add(device)
            if (success) {
                if (u != null) s.addBonus(u, points, "income", "transfer_balance", "Bonus for turning on notifications") else s.pendingDeviceBonus[device] = points
            }
            mapOf("success" to success)
        }
        // Bonus points history: WebClient has no call for it yet (BonusPointsInfos calls requestBonusPointsInfos); served here.
        route("GET", "/api/v1/bonus_points") { c -> mapOf("collection" to c.requireUser().bonusHistory) }
        route("POST", "/api/v2/users/flash_sale") { c ->
            if (c.body.bool("flash_sale_activated") != true) throw fieldError("flash_sale_activated", "invalid", "Nothing to activate")
            val bag = c.bag
            if (s.flashSale(bag) == null) throw ApiError(400, "flash_sale_expired", "The flash sale is over")
            if (bag.flashActivatedAt == null) bag.flashActivatedAt = s.clock()
            null
        }
        route("POST", "/api/v3/users/spin_and_win") { c ->
            val bag = c.bag
            val used = bag.spinUsedAt
            if (used != null && used + 24L * 3600 * 1000 > s.clock() && s.spinTimers(bag).second == null)
                throw ApiError(400, "spin_and_win_used", "You have spun today; come back tomorrow")
            if (used == null || used + 24L * 3600 * 1000 <= s.clock()) bag.spinUsedAt = s.clock()
            val (timer10m, timer4h) = s.spinTimers(bag)
            mapOf("10m_timer_expired" to s.date(timer10m), "4h_timer_expired" to s.date(timer4h))
        }
        // endregion

        // region cart, checkout, cards, orders
        route("POST", "/api/v1/cart") { c ->
            val p = s.products[c.body.long("product_id")] ?: throw fieldError("product_id", "not_found", "This product is no longer available", 404)
            val modId = c.body.long("product_modification_id")?.takeIf { p.modifications.containsKey(it) } ?: throw fieldError("product_modification_id", "invalid", "Choose an available option")
            val item = ShopState.CartItem(s.newId(), p, modId, c.body.long("category_id")?.takeIf { s.findCategory(it) != null })
            c.bag.cart.add(item)
            mapOf("id" to item.id)
        }
        route("DELETE", "/api/v1/cart/{ids}") { c ->
            val ids = c.params[0].split(',').map { it.toLongOrNull() ?: throw ApiError(400, "invalid", "Invalid cart item id") }
            if (!c.bag.cart.removeAll { it.id in ids }) throw ApiError(404, "not_found", "These items are not in the cart")
            null
        }
        route("POST", "/api/v3/checkout_discount") { c ->
            val b = c.body
            s.storeOf(b.str("store"))
            val currency = b.str("currency") ?: throw fieldError("currency", "required", "The currency is missing")
            val modId = b.long("product_modification_id")
            s.totals(c.bag, c.user, currency, if (modId == null) c.bag.cart.toList() else null, modId, b.obj("delivery"), b.long("bonus_points")?.toInt(),
                b.bool("is_subscription_selected") == true, b.str("source_type")).json
        }
        route("GET", "/api/v2/users/cards") { c -> page(c, c.payer().cards.sortedByDescending { it.id }.map { s.cardJson(it) }, 50) }
        route("GET", "/api/v2/users/cards/latest") { c ->
            val u = c.payer()
            mapOf("card" to u.cards.find { it.id == u.defaultCardId }?.let { s.cardJson(it) }, "google_pay" to if (u.lastPaidWithGooglePay) emptyMap<String, Any>() else null)
        }
        route("POST", "/api/v3/users/cards") { c -> mapOf("card" to s.cardJson(s.addCard(c.payer(), c.body.str("payment_method_id"), c.body.bool("is_default_card") == true))) }
        route("DELETE", "/api/v2/users/cards/{id}") { c ->
            val u = c.payer()
            val id = c.id()
            if (!u.cards.removeAll { it.id == id }) throw ApiError(404, "not_found", "No such card")
            if (u.defaultCardId == id) u.defaultCardId = u.cards.lastOrNull()?.id
            null
        }
        route("POST", "/api/v3/orders") { c ->
            val u = c.payer()
            val b = c.body
            if (b.str("payment_intent_id") != null) throw fieldError("payment_intent_id", "payment_intent_not_found", "This payment was not started")
            s.storeOf(c.query["_store"])
            val currency = c.currency()
            if (u.bag.address == null) throw fieldError("delivery_address", "required", "Add a delivery address")
            val modId = b.long("product_modification_id")
            if (modId == null && u.bag.cart.isEmpty()) throw ApiError(400, "cart_empty", "Your cart is empty")
            // the request names no plan: the one that the checkouts offer with an order prices its discount in; the app then
            // creates and pays the subscription itself (POST /api/v3/users/subscriptions with the plan and the order id)
            val plan = s.plans.find { it.key == "premium_month_trial_3_days" }.takeIf { b.bool("is_subscription_selected") == true && s.activeSubscription(u) == null }
            val t = s.totals(u.bag, u, currency, if (modId == null) u.bag.cart.toList() else null, modId, b.obj("delivery"), b.long("bonus_points")?.toInt(), plan != null, b.str("source_type"))
            (t.json["warning"] as? Map<*, *>)?.let { throw fieldError("bonus_points", "bonus_points_limit", it["message"].toString()) }
            b.long("drop_id")?.let { dropId ->
                val current = listOfNotNull(seed.obj("drops")!!.obj("current"), seed.obj("drops")!!.obj("weekly")).find { it.long("id") == dropId }
                val product = t.lines[0].second
                if (modId == null || current == null || (current["products"] as List<*>).none { it == product.id })
                    throw fieldError("drop_id", "drop_expired", "This drop is over")
            }
            s.charge(u, b.long("card_id"), b.str("card_token"), t.total)
            val (timer10m, timer4h) = s.spinTimers(u.bag)
            val order = s.placeOrder(u, t, currency, b.long("drop_id"))
            // a cart order within the spin-and-win 4 hours wins its coupon ($300 in the first 10 minutes, else $200) as bonus points
            val prize = if (modId == null && timer4h != null) (if (timer10m != null) 300 else 200) * s.pointsPerUnit.toInt() else 0
            if (prize > 0) s.addBonus(u, prize, "income", "order", "Spin-and-win prize of order ${s.customerOrderId(order)}", order)
            if (modId == null) u.bag.cart.removeAll(t.lines.map { it.first })
            mapOf("order" to s.orderTypeJson(order, t.json["premium_discount"] as String?), "subscription" to null,
                "coffee_points_count" to u.coffeePoints, "is_bundle_offer_available" to s.feature(u.bag, "android_bundle_offer"), "bonus_points" to prize)
        }
        route("GET", "/api/v3/orders") { c -> page(c, c.payer().orders.map { s.orderJson(it) }, 10) }
        // endregion

        // region subscriptions
        route("POST", "/api/v3/users/subscriptions") { c ->
            val u = c.payer()
            val b = c.body
            if (b.str("payment_intent_id") != null || b.str("setup_intent_id") != null) throw ApiError(400, "payment_intent_not_found", "This payment was not started")
            if (s.activeSubscription(u) != null) throw ApiError(400, "active_subscription", "You already have a membership")
            val inApp = b.obj("in_app")
            val plan = b.long("plan_id")?.let { id -> s.plans.find { it.id == id } ?: throw fieldError("plan_id", "not_found", "This plan is not available", 404) }
                ?: s.plans.find { it.key == "premium_in_app" }.takeIf { inApp != null } ?: throw fieldError("plan_id", "required", "Choose a plan")
            val currency = u.currency
            val amount = s.conv(plan.amount, currency)
            val email = b.str("email")?.let { s.email(it) }
            var order: ShopState.Order? = null
            if (inApp != null) {
                if (inApp.str("subscription_id").isNullOrBlank() || inApp.str("token").isNullOrBlank()) throw fieldError("in_app", "invalid", "The purchase is not valid")
                if (!paymentsSucceed) throw ApiError(402, "purchase_not_verified", "The store purchase could not be verified")
            } else {
                val modId = b.long("product_modification_id").takeIf { b.bool("is_create_order") == true }
                if (modId != null && u.bag.address == null) throw fieldError("delivery_address", "required", "Add a delivery address")
                val t = modId?.let { s.totals(u.bag, u, currency, null, it, null, null, true, b.str("order_source_type")) }
                val cardToken = b.str("card_token")
                s.charge(u, b.long("card_id") ?: u.defaultCardId.takeIf { cardToken == null }, cardToken, amount + (t?.total ?: BigDecimal.ZERO))
                order = t?.let { s.placeOrder(u, it, currency, b.long("drop_id")) }
            }
            val subscription = newSubscription(u, plan, currency)
            subscription.email = email
            subscription.inAppId = inApp?.str("subscription_id")
            mapOf("subscription_item" to mapOf("subscription" to s.subscriptionJson(subscription), "order" to order?.let { s.orderTypeJson(it, null) }))
        }
        route("PUT", "/api/v3/users/subscriptions/{id}") { c -> s.subscription(c.payer(), c.id()).email = s.email(c.body.str("email")); null }
        route("DELETE", "/api/v2/users/subscriptions/{id}") { c ->
            val u = c.payer()
            val sub = s.subscriptionsOf(u).find { it.id == c.id() && it.status != "cancelled" }
            val email = c.query["_email"]?.trim()?.lowercase()
            if (sub == null || (email != null && email != u.email && email != sub.email))
                throw fieldError("email", "no_subscription", "We found no membership for this email", 404)
            sub.status = if (sub.status == "unpaid") "ended" else "cancelled"
            null
        }
        route("POST", "/api/v3/users/subscriptions/{id}/trial") { c ->
            val sub = s.subscription(c.payer(), c.id())
            val (months, saved) = s.trialOffer(sub) ?: throw ApiError(400, "trial_not_available", "This offer is not available")
            sub.trialMonths = months
            sub.trialSaved = saved
            sub.paidUntil = s.addMonths(sub.paidUntil, sub.trialMonths)
            null
        }
        route("POST", "/api/v3/users/subscriptions/{id}/charge") { c ->
            val u = c.requireUser()
            val sub = s.subscription(u, c.id())
            if (sub.status != "unpaid") throw ApiError(400, "not_unpaid", "This membership is already paid")
            if (c.body.str("payment_intent_id") != null) throw fieldError("payment_intent_id", "payment_intent_not_found", "This payment was not started")
            s.charge(u, u.defaultCardId, null, sub.amount)
            sub.status = "active"
            sub.paidUntil = s.addMonths(s.clock(), sub.plan.months)
            emptyMap<String, Any>()
        }
        route("GET", "/api/v2/users/subscriptions") { c -> mapOf("collection" to s.subscriptionsOf(c.payer()).map { s.subscriptionJson(it) }) }
        route("GET", "/api/v3/users/subscriptions/lifestyle") { c ->
            val sub = s.activeSubscription(c.user)?.takeIf { it.plan.key == "premium_in_app" }
            mapOf("subscription" to sub?.let { mapOf("url" to "$baseUrl/lifestyle/${it.id}", "id" to it.id) },
                "subscription_product" to if (s.plans.any { it.key == "premium_in_app" }) emptyMap<String, Any>() else null)
        }
        route("GET", "/api/v2/users/unsubscription_reasons") { _ -> seed.objs("unsubscription_reasons") }
        route("POST", "/api/v2/users/unsubscription_reasons") { c ->
            val sub = s.subscription(c.payer(), c.body.long("subscription_id") ?: throw fieldError("subscription_id", "required", "The membership is missing"))
            val reason = seed.objs("unsubscription_reasons").find { it.long("id") == c.body.long("id") } ?: throw fieldError("id", "required", "Choose a reason")
            sub.reasonId = reason.long("id"); sub.reasonText = c.body.str("description"); null
        }
        // endregion
    }

    private fun newSubscription(u: ShopState.User, plan: ShopState.Plan, currency: String) =
        ShopState.Subscription(state.newId(), plan, currency, state.conv(plan.amount, currency), state.addMonths(state.clock(), plan.months)).also { u.subscriptions.add(it) }

    companion object {
        /** Starts the server alone; prints its base URL and runs until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ShopServer().start()
            println("Shop server (local replacement) listening at ${server.baseUrl} (port ${server.port})")
            Thread.currentThread().join()
        }
    }
}
