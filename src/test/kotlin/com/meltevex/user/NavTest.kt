/*
 * Tests navigation in the launched app. A history entry opens its detail and payment screens, and
 * Back walks them in reverse. Switching tabs leaves one entry per tab. Logging out clears the
 * session and leaves Login as the only destination.
 */
package com.meltevex.user

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NavTest : AppTest() {
    @Test fun tabsKeepOneEntryEachAndHistoryOpensDetailAndPayment() {
        val auth = signedIn()
        backend.answer(request(auth, "KB 1234 AB"), 150_000, 25_000, 10_000, 15_000)
        launch().use { app ->
            waitFor("KB 1234 AB")
            compose.onNodeWithText("KB 1234 AB").performClick()
            waitFor("TOTAL TAGIHAN")
            // 150,000 + 25,000 + 10,000 + 15,000 = 200,000 is the total on the detail.
            waitFor("Rp 200.000")
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("Cek Pajak Kendaraan")
            compose.onNodeWithText("KB 1234 AB").performClick()
            waitFor("Rp 200.000")   // "Bayar" shows, disabled, before the detail has loaded
            compose.onNodeWithText("Bayar").performClick()
            waitFor("Transfer ke rekening")
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("TOTAL TAGIHAN")
            // Two Backs from payment go to the detail, then to Home.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("Cek Pajak Kendaraan")

            // Profil, Beranda, Profil: any stacking would leave extra entries beneath the final
            // Profil.
            for (tab in listOf("Profil", "Beranda", "Profil")) {
                compose.onNodeWithText(tab).performClick()
                compose.waitForIdle()
            }
            waitFor("Simpan Perubahan")
            // Switching tabs did not stack entries: Back leaves Home instead of going to Beranda.
            app.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    @Test fun logOutClearsTheSessionAndReturnsToLogin() {
        signedIn()
        launch().use { app ->
            waitFor("Beranda")
            compose.onNodeWithText("Profil").performClick()
            // Keluar lies below the visible area, hence the scroll before clicking.
            compose.onNodeWithText("Keluar").performScrollTo().performClick()
            waitFor("Lanjutkan dengan Google")
            assertNull(runBlocking { SessionStore(ctx).currentToken() })
            // Home is gone from the back stack.
            app.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
        // A fresh launch also opens Login, since the session was cleared.
        launch().use { waitFor("Lanjutkan dengan Google") }
    }
}
