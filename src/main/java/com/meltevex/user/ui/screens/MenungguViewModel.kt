/*
 * Follows one request while the user waits. load fetches it once, startPolling refetches it every
 * 8 seconds until a final status arrives, and cancel asks the server to cancel it. Each call reads
 * the session token first and publishes its result into read-only state flows. pollJob is shared
 * by startPolling, stopPolling and cancel.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MenungguViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SessionStore(app)

    private val _req = MutableStateFlow<TaxRequest?>(null)
    val req: StateFlow<TaxRequest?> = _req.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _responded = MutableStateFlow(false)
    val responded: StateFlow<Boolean> = _responded.asStateFlow()

    private val _cancelled = MutableStateFlow(false)
    val cancelled: StateFlow<Boolean> = _cancelled.asStateFlow()

    fun load(requestId: String) {
        viewModelScope.launch {
            // Without a stored token the load silently does nothing, and no error is set.
            val token = store.currentToken() ?: return@launch
            try {
                val r = ApiClient.api.getTaxRequest("Bearer $token", requestId).request
                _req.value = r
                // Only RESPONDED is flagged here; a CANCELLED or EXPIRED status from this one-shot
                // load leaves cancelled false.
                if (r.status == "RESPONDED") _responded.value = true
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    fun startPolling(requestId: String) {
        // A call made while a poll is still active returns at once, so this view model keeps at
        // most one poll loop running.
        pollJob?.let { if (it.isActive) return }
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The wait comes before each fetch, so the first poll result arrives about 8
                // seconds after polling starts.
                delay(8000)
                // A missing token ends the poll loop rather than skipping one round.
                val token = store.currentToken() ?: break
                try {
                    val r = ApiClient.api.getTaxRequest("Bearer $token", requestId).request
                    _req.value = r
                    if (r.status == "RESPONDED") {
                        _responded.value = true
                        break
                    } else if (r.status == "CANCELLED" || r.status == "EXPIRED") {
                        _cancelled.value = true
                        break
                    }
                } catch (_: Exception) {
                    // biarkan polling lanjut
                }
            }
        }
    }

    fun stopPolling() { pollJob?.cancel() }

    fun cancel(requestId: String) {
        viewModelScope.launch {
            val token = store.currentToken() ?: return@launch
            try {
                // cancelled is set and polling stopped only if this call returns without throwing;
                // on failure the poll keeps running and the error is shown.
                ApiClient.api.cancelTaxRequest("Bearer $token", requestId)
                _cancelled.value = true
                stopPolling()
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    private var pollJob: Job? = null
}
