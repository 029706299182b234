/*
 * Drives one login attempt at a time: it obtains a Google ID token, trades it with the backend for
 * a session token and user profile, saves those locally, then tries to register the device's
 * messaging token. Progress is exposed as a state flow that moves from Idle to Loading, then to
 * Success or Error, and reset puts it back to Idle.
 */
package com.meltevex.user.ui.screens

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.meltevex.user.R
import com.meltevex.user.auth.GoogleSignIn
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.api.GoogleAuthRequest
import com.meltevex.user.data.api.PatchMeRequest
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private val store = SessionStore(app)
    private val webClientId = app.getString(R.string.default_web_client_id)

    private val _state = MutableStateFlow<LoginState>(LoginState.Idle)
    val state: StateFlow<LoginState> = _state.asStateFlow()

    fun login() {
        // Guards against overlapping attempts; a call while Loading is ignored, but Error or
        // Success still allow a retry.
        if (_state.value is LoginState.Loading) return

        _state.value = LoginState.Loading

        viewModelScope.launch {
            try {
                // 1. Get Google ID Token
                val tokenResult = GoogleSignIn(getApplication(), webClientId).signIn()
                // A failed sign-in ends the coroutine here with its message, so the backend is
                // never called.
                tokenResult.onFailure {
                    _state.value = LoginState.Error(it.message ?: "GAGAL_GOOGLE_SIGNIN")
                    return@launch
                }
                val idToken = tokenResult.getOrThrow()

                // 2. Authenticate with Backend
                val response = ApiClient.api.authGoogle(GoogleAuthRequest(idToken, null))

                // 3. Save Session
                store.save(
                    token = response.token,
                    uid = response.user.id,
                    email = response.user.email,
                    role = response.user.role,
                    name = response.user.name,
                    whatsapp = response.user.whatsapp,
                    address = response.user.address
                )

                // 4. Update FCM Token
                try {
                    // Failures in this block are swallowed, so a missing messaging token never
                    // turns a stored login into an Error.
                    val fcm = FirebaseMessaging.getInstance().token.await()
                    if (fcm.isNotEmpty()) {
                        ApiClient.api.patchMe("Bearer ${response.token}", PatchMeRequest(fcmToken = fcm))
                    }
                } catch (e: Exception) {
                    // ignore FCM sync errors
                }

                // 5. Report success
                _state.value = LoginState.Success

            } catch (e: Exception) {
                // Any backend or storage failure lands here; a fixed code is used when the
                // exception has no message.
                _state.value = LoginState.Error(e.message ?: "GAGAL_BACKEND")
            }
        }
    }

    fun reset() {
        _state.value = LoginState.Idle
    }
}
