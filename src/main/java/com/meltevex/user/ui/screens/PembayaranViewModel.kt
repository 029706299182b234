/*
 * Loads a tax request and the bank account list, uploads a payment proof file, and tracks a copied
 * account number, exposing each as a read-only StateFlow. Each network call reads the session
 * token from SessionStore and sends it as a Bearer header. An upload moves uploadState to Loading,
 * then to Done with the server's payment status or to Error with a message.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.model.BankAccount
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.FileNotFoundException

class PembayaranViewModel(app: Application) : AndroidViewModel(app) {

    private val store = SessionStore(app)

    private val _req        = MutableStateFlow<TaxRequest?>(null)
    val req: StateFlow<TaxRequest?> = _req.asStateFlow()

    private val _banks      = MutableStateFlow<List<BankAccount>>(emptyList())
    val banks: StateFlow<List<BankAccount>> = _banks.asStateFlow()

    private val _uploadState = MutableStateFlow<UploadState>(UploadState.Idle)
    val uploadState: StateFlow<UploadState> = _uploadState.asStateFlow()

    private val _error      = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _copiedRek  = MutableStateFlow<String?>(null)
    val copiedRek: StateFlow<String?> = _copiedRek.asStateFlow()

    /**
     * Without a stored token nothing is fetched and error stays unchanged. The request is fetched
     * before the banks, so if the first call throws, banks keep their old value and error gets the
     * exception message.
     */
    fun load(requestId: String) {
        viewModelScope.launch {
            val token = store.currentToken() ?: return@launch
            try {
                _req.value   = ApiClient.api.getTaxRequest("Bearer $token", requestId).request
                _banks.value = ApiClient.api.getBankAccounts("Bearer $token").accounts
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    fun upload(requestId: String, uri: Uri, fileName: String, mime: String) {
        // Loading is set before launching, so any call made while an upload is still running
        // returns here instead of starting a second one.
        if (_uploadState.value is UploadState.Loading) return
        _uploadState.value = UploadState.Loading
        viewModelScope.launch {
            val token = store.currentToken()
            if (token == null) { _uploadState.value = UploadState.Error("BELUM_LOGIN"); return@launch }
            try {
                // The whole file is read into memory on the IO dispatcher. A null stream becomes
                // FileNotFoundException, which the generic catch turns into an Error carrying the
                // uri string.
                val bytes = withContext(Dispatchers.IO) {
                    getApplication<Application>().contentResolver.openInputStream(uri)?.use { it.readBytes() }
                } ?: throw FileNotFoundException(uri.toString())
                val part = ApiClient.proofPart(bytes, fileName, mime)
                val resp = ApiClient.api.uploadProof("Bearer $token", requestId, part)
                _uploadState.value = UploadState.Done(resp.payment.status)
            } catch (e: HttpException) {
                // For a 409, the error body is searched for server codes, and a missing body falls
                // to the generic conflict text. Any other HTTP status uses the exception message.
                val friendly = when (e.code()) {
                    409  -> {
                        val body = e.response()?.errorBody()?.string().orEmpty()
                        when {
                            body.contains("ALREADY_UPLOADED")     -> "Bukti sudah pernah dikirim. Tunggu admin verifikasi."
                            body.contains("REQUEST_NOT_RESPONDED") -> "Admin belum input nominal. Tunggu respon admin dulu."
                            else -> "Status permintaan berubah. Coba refresh Beranda."
                        }
                    }
                    else -> e.message ?: "GAGAL_UPLOAD"
                }
                _uploadState.value = UploadState.Error(friendly)
            } catch (e: Exception) {
                _uploadState.value = UploadState.Error(e.message ?: "GAGAL_UPLOAD")
            }
        }
    }

    fun markCopied(number: String) {
        _copiedRek.value = number
        // Clear the marker after 4 s unless another number was copied meanwhile
        viewModelScope.launch { delay(4000)
            // For example, copying A and then B 2 s later leaves B shown when A's timer fires.
            if (_copiedRek.value == number) _copiedRek.value = null
        }
    }
}
