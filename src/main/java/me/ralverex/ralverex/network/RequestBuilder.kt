/*
 * Wraps one OkHttp Request.Builder in a chainable API where every setter changes that shared
 * builder and returns the same instance, ending with build(). The body methods attach a payload
 * for POST, PUT or PATCH, while post() sends an empty plain-text body.
 */
package me.ralverex.ralverex.network

import me.ralverex.ralverex.utils.CommonUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

abstract class RequestBuilder {

    /**
     * Never reset, so a second call to url, a method setter or header with the same name replaces
     * the earlier value.
     */
    private val builder = Request.Builder()

    open fun url(url: String): RequestBuilder {
        builder.url(url)

        return this
    }

    open fun post(): RequestBuilder {
        val requestBody = "".toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        builder.post(requestBody)

        return this
    }

    open fun delete():RequestBuilder{
        builder.delete()
        return this
    }

    open fun bodyJson(method: WebRequest.HttpMethod, value: Any?): RequestBuilder = body(method, "application/json; charset=utf-8", CommonUtils.toJson(value))

    open fun body(method: WebRequest.HttpMethod, contentType: String, body: String): RequestBuilder {
        val requestBody = body.toRequestBody(contentType.toMediaTypeOrNull())

        // Any other HttpMethod throws, so DELETE must use delete() and GET is left as the
        // builder's default.
        when (method) {
            WebRequest.HttpMethod.Post -> builder.post(requestBody)
            WebRequest.HttpMethod.Put -> builder.put(requestBody)
            WebRequest.HttpMethod.Patch -> builder.patch(requestBody)
            else -> throw RuntimeException("not possible")
        }

        return this
    }

    open fun addHeader(name: String, value: String): RequestBuilder {
        builder.header(name, value)

        return this
    }

    fun build(): Request = builder.build()
}
