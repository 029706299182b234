package com.meltevex.user.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Preferences DataStore untuk data sesi user
private val Context.dataStore by preferencesDataStore(name = "session")

class SessionStore(private val ctx: Context) {
    companion object {
        // Keys untuk auth
        private val KEY_TOKEN = stringPreferencesKey("jwt")
        private val KEY_USER_ID = stringPreferencesKey("uid")
        private val KEY_USER_EMAIL = stringPreferencesKey("email")
        private val KEY_USER_ROLE = stringPreferencesKey("role")
        // Profil user
        private val KEY_USER_NAME = stringPreferencesKey("name")
        private val KEY_USER_WA = stringPreferencesKey("wa")
        private val KEY_USER_ADDRESS = stringPreferencesKey("address")
    }

    // Token Flow untuk observasi perubahan auth state
    val token: Flow<String?> = ctx.dataStore.data.map { it[KEY_TOKEN] }

    // Save session data; profil yang null disimpan sebagai string kosong
    suspend fun save(
        token: String,
        uid: String,
        email: String,
        role: String,
        name: String?,
        whatsapp: String? = null,
        address: String? = null
    ) {
        // All keys are written in one edit call, which DataStore applies atomically, so a reader
        // never sees the new token paired with the old uid.
        ctx.dataStore.edit { prefs ->
            prefs[KEY_TOKEN] = token
            prefs[KEY_USER_ID] = uid
            prefs[KEY_USER_EMAIL] = email
            prefs[KEY_USER_ROLE] = role
            // Null is written as "" instead of being skipped, so a profile value left over from an
            // earlier session gets overwritten. The current* getters read "" back as null.
            prefs[KEY_USER_NAME] = name ?: ""
            prefs[KEY_USER_WA] = whatsapp ?: ""
            prefs[KEY_USER_ADDRESS] = address ?: ""
        }
    }

    // Clear semua data session
    suspend fun clear() {
        // This removes every key in this store, not just the token, so token emits null
        // afterwards.
        ctx.dataStore.edit { it.clear() }
    }

    // Get current token (null kalau abis logout)
    suspend fun currentToken(): String? = token.first()

    // Cek apakah user masih login
    suspend fun isLoggedIn(): Boolean = token.first() != null

    // Get current WhatsApp number (null kalau kosong)
    suspend fun currentWa(): String? {
        val prefs = ctx.dataStore.data.first()
        val waValue = prefs[KEY_USER_WA]
        return if (waValue.isNullOrEmpty()) null else waValue
    }

    // Get current address (null kalau kosong)
    suspend fun currentAddress(): String? {
        val prefs = ctx.dataStore.data.first()
        val addressValue = prefs[KEY_USER_ADDRESS]
        return if (addressValue.isNullOrEmpty()) null else addressValue
    }

    // Get current user name (null kalau kosong)
    suspend fun currentName(): String? {
        val prefs = ctx.dataStore.data.first()
        val nameValue = prefs[KEY_USER_NAME]
        return if (nameValue.isNullOrEmpty()) null else nameValue
    }

    // Update user profile info; field yang null tidak diubah
    suspend fun updateUserProfile(name: String?, whatsapp: String?, address: String?) {
        ctx.dataStore.edit { prefs ->
            if (name != null) prefs[KEY_USER_NAME] = name
            // Null leaves a field unchanged, while "" clears it, because the getters report an
            // empty value as null.
            if (whatsapp != null) prefs[KEY_USER_WA] = whatsapp
            if (address != null) prefs[KEY_USER_ADDRESS] = address
        }
    }
}
