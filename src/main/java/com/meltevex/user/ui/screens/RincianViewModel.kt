/*
 * Holds one tax request for a detail screen and runs its server actions. Each action reads the
 * stored session token and quietly stops if there is none. It then calls the API with a bearer
 * header and either updates the request flow or stores the exception message in the error flow.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RincianViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SessionStore(app)
    private val _req = MutableStateFlow<TaxRequest?>(null); val req: StateFlow<TaxRequest?> = _req.asStateFlow()
    private val _error = MutableStateFlow<String?>(null); val error: StateFlow<String?> = _error.asStateFlow()

    /**
     * A failed load keeps any earlier request value.
     */
    fun load(requestId: String) { viewModelScope.launch {
        val token = store.currentToken() ?: return@launch
        try { _req.value = ApiClient.api.getTaxRequest("Bearer $token", requestId).request } catch (e: Exception) { _error.value = e.message }
    } }
    fun confirmDelivered(requestId: String) { viewModelScope.launch {
        val token = store.currentToken() ?: return@launch
        try {
            val r = ApiClient.api.confirmDelivered("Bearer $token", requestId)
            // Only the payment is replaced from the response. While load has not yet filled the
            // request, the copy is skipped and it stays null.
            _req.value = _req.value?.copy(payment = r.payment)
        } catch (e: Exception) { _error.value = e.message }
    } }
    fun cancel(requestId: String, onDone: () -> Unit = {}) { viewModelScope.launch {
        val token = store.currentToken() ?: return@launch
        // Status is set locally rather than refetched, and onDone runs only when the cancel call
        // did not throw.
        try { ApiClient.api.cancelTaxRequest("Bearer $token", requestId); _req.value = _req.value?.copy(status = "CANCELLED"); onDone() }
        catch (e: Exception) { _error.value = e.message }
    } }
    // The user app makes no payment by changing a status; this only hands over to the history.
    fun devFakePayment(requestId: String, onDone: () -> Unit) { onDone() }
}

// Tax amount plus all fees, missing values counted as zero.
private fun TaxRequest.total(): Int =
    (nominalPajak?:0) + (biayaCek?:0) + (biayaAdmin?:0) + (biayaKirim?:0)
