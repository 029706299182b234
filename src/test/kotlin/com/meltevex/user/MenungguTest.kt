/*
 * Tests the waiting screen, reached through the real nav host. A backend answer is picked up by
 * polling, and the detail screen replaces the waiting one. Cancelling marks the request CANCELLED
 * and returns to Home.
 */
package com.meltevex.user

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import com.meltevex.user.ui.nav.Routes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class MenungguTest : AppTest() {
    /** The waiting screen of [id], reached through the app's navigation host. */
    private fun waitingScreen(id: String, test: (NavHostController) -> Unit) = withNavHost { scenario, nav ->
        scenario.onActivity { nav.navigate(Routes.menunggu(id)) }
        waitFor("Menunggu admin", substring = true)
        test(nav)
    }

    @Test fun anAnsweredRequestMovesOnToItsDetail() {
        val id = request(signedIn(), "KB 7 A")
        waitingScreen(id) { nav ->
            compose.onNodeWithText("KB 7 A").assertExists()
            backend.answer(id, 300_000, 25_000, 10_000, 15_000)
            // Advancing the looper clock by 8 seconds lets pending polling delays run out, so the
            // answer is fetched.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
            // 300,000 + 25,000 + 10,000 + 15,000 = 350,000, shown as the total.
            waitFor("Rp 350.000")
            compose.onNodeWithText("TOTAL TAGIHAN").assertExists()
            // The waiting screen was replaced, so Back returns to Home.
            assertEquals(Routes.HOME, nav.previousBackStackEntry?.destination?.route)
        }
    }

    @Test fun cancellingAPendingRequestGoesBack() {
        val id = request(signedIn(), "KB 8 B")
        waitingScreen(id) { nav ->
            compose.onNodeWithText("Batalkan").performClick()
            until { nav.currentDestination?.route == Routes.HOME }
            assertEquals("CANCELLED", backend.request(id).status)
        }
    }
}
