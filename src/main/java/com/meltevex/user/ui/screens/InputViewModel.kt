/*
 * Validates plate strings, submits each one concurrently to the tax-request API with the session
 * token, and folds the per-plate outcomes into one InputState exposed as a StateFlow. A separate
 * history flow is filled from the request list at construction and again after each batch that
 * reaches the API. HTTP 409, 429 and 400 map to the duplicate, rate-limit and WA-number flags, and
 * any other failure goes to the generic error list.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.model.CreateTaxRequest
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class InputViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SessionStore(app)
    private val _state = MutableStateFlow(InputState())
    val state: StateFlow<InputState> = _state.asStateFlow()
    private val _history = MutableStateFlow<List<TaxRequest>>(emptyList())
    val history: StateFlow<List<TaxRequest>> = _history.asStateFlow()

    init { loadHistory() }

    fun loadHistory() {
        viewModelScope.launch {
            // With no token, no request is sent and history keeps its last value; a failed call is
            // swallowed by runCatching, with the same effect.
            val token = store.currentToken() ?: return@launch
            runCatching { ApiClient.api.listTaxRequests("Bearer $token").requests }
                .onSuccess { _history.value = it }
        }
    }

    /**
     * Submits every plate in [plats] in parallel and always reports the result
     * per-plat — one failure never blocks the others. Rate limiting, duplicate
     * plates and a missing WA number are each reported separately from
     * generic failures.
     */
    fun submitAll(plats: List<String>, onAllDone: () -> Unit = {}) {
        // Ignores a second call while a batch is in flight, so the same plates are not posted
        // twice.
        if (_state.value.loading) return
        if (plats.isEmpty()) {
            _state.value = InputState(error = "PLAT_KOSONG")
            return
        }
        val cleaned = plats.map { normalizePlat(it) }
        // One invalid entry rejects the whole batch before any network call; for example, ["KB 1
        // A", "B 2 C"] yields FORMAT_PLAT_INVALID and sends nothing.
        if (cleaned.any { it == null }) {
            _state.value = InputState(error = "FORMAT_PLAT_INVALID")
            return
        }
        _state.value = InputState(loading = true)
        viewModelScope.launch {
            val token = store.currentToken()
            if (token == null) {
                _state.value = InputState(error = "BELUM_LOGIN")
                return@launch
            }
            // filterNotNull only narrows the type, since the check above ruled out nulls. Each
            // async call yields the plate paired with the response's request or a marker string,
            // and awaitAll keeps the input order.
            val results = cleaned.filterNotNull().map { plat ->
                async {
                    runCatching {
                        val resp = ApiClient.api.createTaxRequest("Bearer $token", CreateTaxRequest(plat))
                        plat to resp.request
                    }.getOrElse { e ->
                        when ((e as? HttpException)?.code()) {
                            409 -> plat to "PLAT_DUPLICATE"
                            429 -> plat to "RATE_LIMITED"
                            400 -> plat to "WA_REQUIRED"
                            else -> plat to null
                        }
                    }
                }
            }.awaitAll()

            // success is "ok" even when every plate failed, so callers tell outcomes apart through
            // these lists and flags.
            val rateLimited = results.any { it.second == "RATE_LIMITED" }
            val duplicates = results.filter { it.second == "PLAT_DUPLICATE" }.map { it.first }
            val waRequired = results.any { it.second == "WA_REQUIRED" }
            val errors = results.filter { it.second == null }.map { it.first }
            _state.value = InputState(
                success = "ok",
                errors = errors,
                rateLimited = rateLimited,
                duplicates = duplicates,
                waRequired = waRequired,
            )
            // History is refreshed so new requests appear, and then onAllDone runs whatever the
            // per-plate outcomes were.
            loadHistory()
            onAllDone()
        }
    }

    fun reset() { _state.value = InputState() }

    /** Normalize a plat number to the canonical "KB 1234 XYZ" form, or null
     *  if it doesn't match. */
    fun normalizePlat(input: String): String? {
        val s = input.trim().uppercase()
        // Spaces between the parts are optional, so "kb1234xyz" becomes "KB 1234 XYZ" and " KB 12
        // ab " becomes "KB 12 AB". A fifth digit or a fourth letter fails the match.
        val m = Regex("^KB\\s*(\\d{1,4})\\s*([A-Z]{1,3})$").matchEntire(s) ?: return null
        return "KB ${m.groupValues[1]} ${m.groupValues[2]}"
    }

    fun isValidPlat(input: String): Boolean = normalizePlat(input) != null
}
