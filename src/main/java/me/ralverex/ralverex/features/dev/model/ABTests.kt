/*
 * Fetches the list of A/B tests through the injected web client and stores the decoded list in
 * abTests, which stays null until a valid response arrives.
 */
package me.ralverex.ralverex.features.dev.model

import com.squareup.moshi.Types
import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.dev.model.dto.ABTest
import me.ralverex.ralverex.network.RequestHandler

class ABTests : RequestBase() {

    var abTests: List<ABTest>? = null
        private set

    fun requestAbTests() {
        startRequest {
            // Moshi needs the full generic type List<ABTest> at runtime, because type erasure
            // would leave only List.
            val type = Types.newParameterizedType(List::class.java, ABTest::class.java)
            App.injector.webClient.requestAbTests(object : RequestHandler<List<ABTest>>(type, this) {
                override fun onReceiveValidResult(tests: List<ABTest>) {
                    abTests = tests
                    stopRequest()
                }
            })
        }
    }
}
