/*
 * Keeps a profile form's state for the screen and syncs it with the backend using the bearer token
 * from SessionStore. Creating the view model calls load, which fills the StateFlow from getMe and
 * mirrors the returned fields into the local cache. Save checks the input locally, marks loading,
 * sends blank fields as null, then replaces the state with the user the server returns. Errors
 * stay in state until clearError, and the saved flag until clearSaved.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.api.PatchMeRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(app: Application) : AndroidViewModel(app) {

    private val store = SessionStore(app)

    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    init {
        // Ambil profil dari backend saat ViewModel dibuat.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // With no stored token, load leaves the state as it is and sets no error, unlike save.
            val token = store.currentToken() ?: return@launch
            try {
                val resp = ApiClient.api.getMe("Bearer $token")
                val u = resp.user ?: return@launch
                // Builds a fresh state, so any earlier error or saved flag is dropped, and null
                // server fields become empty strings.
                _state.value = ProfileState(
                    email    = u.email,
                    name     = u.name ?: "",
                    address  = u.address ?: "",
                    whatsapp = u.whatsapp ?: "",
                )
                // Sync ke cache lokal.
                store.updateUserProfile(name = u.name, whatsapp = u.whatsapp, address = u.address)
            } catch (e: Exception) {
                // The failure is shown, so an empty form is not taken for an empty profile.
                _state.value = _state.value.copy(error = e.message ?: "GAGAL_MUAT")
            }
        }
    }

    /**
     * Simpan profil lewat patchMe (Bearer token). Field yang kosong dikirim sebagai null.
     */
    fun save(name: String, whatsapp: String, address: String) {
        // Loading is set synchronously below, before the coroutine starts, so a second call made
        // while a save is running returns here.
        if (_state.value.loading) return
        val validationError = validate(name, whatsapp, address)
        if (validationError != null) {
            _state.value = _state.value.copy(saved = false, error = validationError)
            return
        }
        _state.value = _state.value.copy(loading = true, saved = false, error = null)
        // The token is read inside the coroutine because currentToken is called from coroutines
        // here, so a missing session is only found after loading is already true.
        viewModelScope.launch {
            val token = store.currentToken()
            if (token == null) {
                _state.value = _state.value.copy(loading = false, error = "BELUM_LOGIN")
                return@launch
            }
            try {
                val resp = ApiClient.api.patchMe(
                    "Bearer $token",
                    PatchMeRequest(
                        name     = name.takeIf { it.isNotBlank() },
                        whatsapp = whatsapp.takeIf { it.isNotBlank() },
                        address  = address.takeIf { it.isNotBlank() },
                    ),
                )
                val u = resp.user
                if (u != null) {
                    // Replaces the whole state instead of copying it, so the form shows what the
                    // server stored.
                    _state.value = ProfileState(
                        email    = u.email,
                        name     = u.name ?: "",
                        address  = u.address ?: "",
                        whatsapp = u.whatsapp ?: "",
                        saved    = true,
                    )
                    // Sync ke cache lokal.
                    store.updateUserProfile(name = u.name, whatsapp = u.whatsapp, address = u.address)
                } else {
                    // A response without a user counts as a rejection, and the server's error text
                    // is shown when it has one.
                    _state.value = _state.value.copy(loading = false, error = resp.error ?: "GAGAL_SIMPAN")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(loading = false, error = e.message ?: "GAGAL_SIMPAN")
            }
        }
    }

    fun clearError() { _state.value = _state.value.copy(error = null) }
    fun clearSaved() { _state.value = _state.value.copy(saved = false) }

    suspend fun logout() { store.clear() }

    /**
     * The callback runs only after clear finishes, within viewModelScope, so it does not run if
     * the scope is cancelled first.
     */
    fun logoutAsync(after: () -> Unit) {
        viewModelScope.launch {
            store.clear()
            after()
        }
    }

    /**
     * Returns the first failing code, or null. For example, "0812-34" keeps the digits 081234,
     * which is 6 long and gives WA_TERLALU_PENDEK. A blank address passes, but "Jl 1" trims to 4
     * characters and fails.
     */
    private fun validate(name: String, whatsapp: String, address: String): String? {
        if (name.isBlank()) return "NAMA_KOSONG"
        val digits = whatsapp.replace(Regex("\\D"), "")
        if (digits.isEmpty()) return "WA_KOSONG"
        if (digits.length < 9) return "WA_TERLALU_PENDEK"
        if (address.isNotBlank() && address.trim().length < 5) return "ALAMAT_TERLALU_PENDEK"
        return null
    }
}
