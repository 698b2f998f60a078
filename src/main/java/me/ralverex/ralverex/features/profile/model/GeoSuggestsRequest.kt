/*
 * Searches geographic suggestions for typed text, with a debounce. A trimmed query shorter than
 * three characters clears the state. Repeating the current query while a result exists or is
 * loading does nothing. Any other query cancels the previous job and starts a new request in
 * languageCode. Results arrive through the web client callback and are read through
 * getResultsRequired().
 */
package me.ralverex.ralverex.features.profile.model

import com.squareup.moshi.Types

import kotlinx.coroutines.Job

import me.ralverex.ralverex.App
import me.ralverex.ralverex.features.common.model.RequestBase
import me.ralverex.ralverex.features.profile.model.dto.GeoSuggest
import me.ralverex.ralverex.network.RequestHandler
import me.ralverex.ralverex.utils.CommonUtils

class GeoSuggestsRequest(private val languageCode: String = "en") : RequestBase() {
    private var results: List<GeoSuggest>? = null

    private var job: Job? = null
    private var query: String? = null

    override fun abort() {
        super.abort()
        job?.cancel()
        job = null
    }

    override fun clear() {
        super.clear()
        results = null
        query = null
    }

    /**
     * Returns false only for a duplicate query that is already answered or in flight. Otherwise it
     * returns true, after either resetting the state or scheduling a search.
     */
    fun requestSearchDelayed(query: String): Boolean {
        val trimmedQuery = query.trim()

        when {
            // For example, "ab " trims to "ab" (length 2): the running job is cancelled, results
            // and query are wiped, and listeners are told so views can empty.
            this.query != trimmedQuery && trimmedQuery.length < 3 -> {
                abort()
                clear()
                notifyListeners()

                return true
            }

            this.query == trimmedQuery && (results != null || isUpdating) -> {
                return false
            }

            else -> {
                // Read before abort() and clear() run, because it records whether a search was
                // still loading.
                val needToNotify = isUpdating

                abort()
                clear()

                if (needToNotify) {
                    notifyListeners()
                }

                // Set after clear(), which nulls query; in the reverse order the new query would
                // be lost.
                this.query = trimmedQuery

                // If a search was still loading, the user is typing, so the new request waits 300
                // ms; otherwise it starts at once. For example, "Lond" typed while "Lon" is
                // loading is sent 300 ms later.
                job = CommonUtils.launchDelayed(300L.takeIf { needToNotify } ?: 0L) {
                    startRequest {
                        App.injector.getWebClient().requestGeoSuggests(trimmedQuery, languageCode, object : RequestHandler<List<GeoSuggest>>(
                            Types.newParameterizedType(
                                List::class.java,
                                GeoSuggest::class.java
                            ),
                            this@GeoSuggestsRequest
                        ) {
                            override fun onReceiveValidResult(results: List<GeoSuggest>) {
                                // The list is stored before stopRequest(), so it is in place when
                                // the request is marked finished.
                                this@GeoSuggestsRequest.results = results
                                stopRequest()
                            }
                        })
                    }
                }

                return true
            }
        }
    }

    /**
     * Returns an empty list, never null, before any result arrives or after a clear.
     */
    fun getResultsRequired() = results.orEmpty()

    companion object {
    }
}
