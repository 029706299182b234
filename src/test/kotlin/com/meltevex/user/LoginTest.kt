/*
 * Tests Google sign-in end to end against the stubs. A successful sign-in creates the backend
 * user, stores a session whose token the backend accepts, and opens Home, and it opens Home again
 * on the next launch. A refused sign-in shows its message, stores no token and creates no user.
 */
package com.meltevex.user

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.GoogleSignInStandIn

class LoginTest : AppTest() {
    @Test fun signInCreatesTheUserStoresTheSessionAndOpensHome() {
        GoogleSignInStandIn.install(ctx, ayu)
        launch().use {
            waitFor("Lanjutkan dengan Google")
            compose.onNodeWithText("Lanjutkan dengan Google").performClick()
            waitFor("Cek Pajak Kendaraan")
        }
        val user = backend.users.getValue(ayu.email)
        assertEquals("Ayu Lestari", user.name)
        // The stored session names the user and its token is the one the backend issued.
        val store = SessionStore(ctx)
        assertEquals("Ayu Lestari", runBlocking { store.currentName() })
        val me = runBlocking { ApiClient.api.getMe("Bearer ${store.currentToken()}").user }
        assertEquals(user.id, me?.id)
        // A second launch starts straight on Home, from the stored session alone.
        launch().use { waitFor("Cek Pajak Kendaraan") }
    }

    @Test fun refusedSignInShowsTheErrorAndStaysOnLogin() {
        // With null installed the sign-in fails, as the cancelled message shows.
        GoogleSignInStandIn.install(ctx, null)
        launch().use {
            waitFor("Lanjutkan dengan Google")
            compose.onNodeWithText("Lanjutkan dengan Google").performClick()
            waitFor("Login Google dibatalkan")
            compose.onNodeWithText("Lanjutkan dengan Google").assertExists()
        }
        assertNull(runBlocking { SessionStore(ctx).currentToken() })
        // No backend user means the failure happened before any token reached the backend.
        assertEquals(0, backend.users.size)
    }
}
