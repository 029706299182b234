/*
 * Checks the start route: a fresh launch shows the Google sign-in button, and after signedIn() a
 * relaunch opens the screen with Cek Pajak Kendaraan and a Profil node.
 */
package com.meltevex.user

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTest() {
    @Test fun newInstallOpensLoginAndStoredSessionOpensHome() {
        launch().use {
            waitFor("Lanjutkan dengan Google")
        }
        signedIn()
        launch().use {
            waitFor("Cek Pajak Kendaraan")
            compose.onNodeWithText("Profil").assertExists()
        }
    }
}
