/*
 * Checks how WebClient builds cart requests without sending them. Each test calls a request method
 * with a handler that ignores every callback. It then reads the built OkHttp request back through
 * reflection and compares its method, URL, headers and body.
 */
package me.ralverex.ralverex.network

import me.ralverex.ralverex.features.common.model.utils.RequestError
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebClientTest {
    private val client = WebClient(null) // testing mode: requests are built, kept, never sent

    private val handler = object : WebResponseHandler {
        override fun onResponse(responseCode: Int, body: String?, request: WebRequestInterface) = Unit
        override fun onError(error: RequestError) = Unit
    }

    private fun lastRequest(): okhttp3.Request {
        // Reads the private lastRequest field by its name, so renaming that field in WebClient
        // makes every test throw.
        val field = WebClient::class.java.getDeclaredField("lastRequest").apply { isAccessible = true }
        return (field.get(client) as WebRequest).request
    }

    @Test
    fun cartItemAddIsAJsonPostWithTheAppHeaders() {
        client.requestCartItemAdd(12L, 34L, 5L, handler)
        val request = lastRequest()
        assertEquals("POST", request.method)
        assertEquals("${WebClient.baseUrl}/api/v1/cart", request.url.toString())
        assertEquals("application/json", request.header("Accept"))
        assertEquals("UTF-8", request.header("Accept-Charset"))
        assertNull(request.header("X-Access-Token")) // nobody is logged in
        // Writes the request body into an okio Buffer to get its text.
        val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
        // The arguments 12, 34 and 5 land in product_id, product_modification_id and category_id,
        // in that order.
        assertEquals("""{"product_id":12,"product_modification_id":34,"category_id":5}""", body)
        assertEquals("application/json; charset=utf-8", request.body!!.contentType().toString())
    }

    @Test
    fun cartItemsRemoveIsOneDeleteWithCommaJoinedIds() {
        client.requestCartItemRemove(handler, 7L, 8L, 9L)
        val request = lastRequest()
        assertEquals("DELETE", request.method)
        // The ids 7, 8 and 9 become one path segment, "7,8,9", in the order they were passed.
        assertEquals("${WebClient.baseUrl}/api/v1/cart/7,8,9", request.url.toString())
    }
}
