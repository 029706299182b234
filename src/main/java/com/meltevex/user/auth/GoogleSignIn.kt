package com.meltevex.user.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Asks Credential Manager for a Google ID token issued for the server client [webClientId].
 */
class GoogleSignIn(private val context: Context, private val webClientId: String) {
    /** The ID token, or a failure carrying Credential Manager's reason (e.g. the user cancelled). */
    suspend fun signIn(): Result<String> = runCatching {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(webClientId)
            .setFilterByAuthorizedAccounts(false)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val response = CredentialManager.create(context).getCredential(context, request)
        GoogleIdTokenCredential.createFrom(response.credential.data).idToken
    }
}
