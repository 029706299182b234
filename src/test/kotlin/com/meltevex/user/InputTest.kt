/*
 * Robolectric UI tests of plate input on Home. Entered plates become chips that are normalised and
 * checked. The send button counts the chips and stays disabled while any chip is invalid. Server
 * refusals (an already processed plate, a missing WhatsApp number, the daily limit) stay on screen
 * as messages.
 */
package com.meltevex.user

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class InputTest : AppTest() {
    /**
     * Types into the single field with a set-text action and submits it with the IME action, which
     * turns the text into a chip.
     */
    private fun enter(plat: String) = compose.onNode(hasSetTextAction()).run {
        performTextInput(plat)
        performImeAction()
    }

    @Test fun chipsAreNormalisedCheckedAndSentTogether() {
        signedIn()
        launch().use {
            waitFor("Kirim Semua (0)")
            enter("kb1234ab")
            // kb1234ab comes back uppercased and split into its letter and digit groups.
            waitFor("KB 1234 AB")
            enter("KB 5678 CD")
            enter("B 12")
            waitFor("B 12 tidak valid", substring = true)
            // Three chips, one of them invalid, keep sending disabled.
            compose.onNodeWithText("Kirim Semua (3)").assertIsNotEnabled()

            // The third Hapus button removes B 12, the last chip entered, leaving two valid chips
            // and enabling the send button.
            compose.onAllNodesWithContentDescription("Hapus")[2].performClick()
            compose.onNodeWithText("Kirim Semua (2)").assertIsEnabled().performClick()
            waitFor("Kirim Semua (0)")
            // Sorted so the check does not depend on the order in which the two requests were
            // created.
            assertEquals(listOf("KB 5678 CD", "KB 1234 AB"), backend.requests.map { it.platNomor }.sortedDescending())
            waitFor("Sedang Diproses")
            waitFor("KB 5678 CD")
        }
    }

    @Test fun submitOutcomesStayOnScreen() {
        val auth = signedIn()
        request(auth, "KB 1 A")
        launch().use {
            waitFor("Kirim Semua (0)")
            compose.onNodeWithText("Kirim Semua (0)").performClick()
            waitFor("Tulis minimal 1 plat dulu")

            enter("KB 1 A")
            compose.onNodeWithText("Kirim Semua (1)").performClick()
            waitFor("Plat sudah diproses: KB 1 A. Cek di Beranda.")
            compose.waitForIdle()
            compose.onNodeWithText("Plat sudah diproses: KB 1 A. Cek di Beranda.").assertExists()

            // Clearing the backend's WhatsApp makes the next submit fail with the profile message.
            backend.users.getValue(ayu.email).whatsapp = null
            enter("KB 2 B")
            compose.onNodeWithText("Kirim Semua (1)").performClick()
            waitFor("Lengkapi data profil (No. WhatsApp) dulu sebelum input plat.")

            backend.users.getValue(ayu.email).whatsapp = "081234567890"
            // KB 1 A plus 49 more makes 50 requests (KB 2 B was refused), so KB 3 C hits the daily
            // limit and the backend still holds exactly 50.
            repeat(49) { request(auth, "KB ${100 + it} C") }
            enter("KB 3 C")
            compose.onNodeWithText("Kirim Semua (1)").performClick()
            waitFor("Batas harian tercapai (50 request). Coba besok.")
            assertEquals(50, backend.requests.size)
        }
    }
}
