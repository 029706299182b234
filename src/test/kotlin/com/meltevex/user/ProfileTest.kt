/*
 * Tests the profile tab. Saving rejects an empty name, a short WhatsApp number and a short
 * address, each with its own message, then stores the values on the backend and in the session.
 * The manual update check reports being up to date, a newer version with its download button, or
 * an HTTP failure.
 */
package com.meltevex.user

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.meltevex.user.data.prefs.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileTest : AppTest() {
    private fun openProfile() {
        waitFor("Beranda")
        compose.onNodeWithText("Profil").performClick()
        waitFor("Pembaruan aplikasi")
    }

    /**
     * Fields by position: 0 is the name, 1 the address and 2 the WhatsApp number, as the
     * assertions below use them.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun save(message: String) {
        compose.onNodeWithText("Simpan Perubahan").performScrollTo().performClick()
        waitFor(message)
    }

    @Test fun profileIsValidatedThenSaved() {
        signedIn(whatsapp = "081234567890")
        launch().use {
            openProfile()
            waitFor("Ayu Lestari")
            field(0).performTextReplacement("")
            save("Nama wajib diisi")
            field(0).performTextReplacement("Ayu L")
            field(2).performTextReplacement("0812")
            // A number as short as 0812 fails with the code shown after Gagal.
            save("Gagal: WA_TERLALU_PENDEK")
            field(2).performTextReplacement("+62 812-3456-7890")
            field(1).performTextReplacement("Jl")
            save("Alamat minimal 5 karakter")
            field(1).performTextReplacement("Jl. Merdeka 1")
            save("✓ Perubahan tersimpan")
        }
        val user = backend.users.getValue(ayu.email)
        // +62 812-3456-7890 is saved as 6281234567890, with the plus, spaces and dashes dropped.
        assertEquals(listOf("Ayu L", "6281234567890", "Jl. Merdeka 1"), listOf(user.name, user.whatsapp, user.address))
        assertEquals("6281234567890", runBlocking { SessionStore(ctx).currentWa() })
    }

    @Test fun manualCheckReportsEachOutcome() {
        signedIn()
        launch().use {
            openProfile()
            fun check(message: String) {
                compose.onNodeWithText("Cek pembaruan").performScrollTo().performClick()
                waitFor(message)
            }
            check("Sudah versi terbaru (1.1.2)")
            // Setting the stub's version to 2 makes the check report it as available.
            update.versi = "2"
            check("Versi 2 tersedia")
            compose.onNodeWithText("Unduh & pasang").assertExists()
            update.httpError = 503
            check("Gagal memeriksa: server versi membalas HTTP 503")
        }
    }
}
