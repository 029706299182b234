package com.meltevex.user

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltevex.user.data.api.ApiClient
import com.meltevex.user.data.api.GoogleAuthRequest
import com.meltevex.user.data.model.CreateTaxRequest
import com.meltevex.user.data.prefs.SessionStore
import com.meltevex.user.ui.nav.PajakNavHost
import com.meltevex.user.ui.nav.Routes
import com.meltevex.user.ui.theme.MelteVexTheme
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.BackendStub
import stubs.GoogleSignInStandIn
import stubs.UpdateStub
import java.util.concurrent.TimeUnit

/** Starts the stubs once, points the app at them, and gives each test a clean backend and session. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend = BackendStub().start().also { System.setProperty("meltevex.backend_url", it.url) }
        val update = UpdateStub().start().also { System.setProperty("meltevex.versi_url", it.url) }
        val ayu = GoogleSignInStandIn.Account("ayu@example.com", "Ayu Lestari")
    }

    @get:Rule val compose = createEmptyComposeRule()
    val ctx: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun cleanState() {
        backend.reset()
        update.versi = "1.1.2"; update.httpError = null
        runBlocking { SessionStore(ctx).clear() }
        // FileProvider keeps each authority's roots in a static cache; each test has a new data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A stored session for [account], as a finished sign-in leaves it; returns the bearer header. */
    fun signedIn(account: GoogleSignInStandIn.Account = ayu, whatsapp: String? = "081234567890"): String = runBlocking {
        val r = ApiClient.api.authGoogle(GoogleAuthRequest(GoogleSignInStandIn.idToken(account)))
        backend.users.getValue(account.email).whatsapp = whatsapp
        SessionStore(ctx).save(r.token, r.user.id, r.user.email, r.user.role, r.user.name, whatsapp)
        "Bearer ${r.token}"
    }

    /** A request created through the backend as the app creates it; returns its id. */
    fun request(auth: String, plat: String): String =
        runBlocking { ApiClient.api.createTaxRequest(auth, CreateTaxRequest(plat)).request.id }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** The app's navigation host, on Home in a plain activity, for tests that navigate it directly. */
    fun withNavHost(test: (ActivityScenario<ComponentActivity>, NavHostController) -> Unit) {
        lateinit var nav: NavHostController
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent { MelteVexTheme { nav = rememberNavController(); PajakNavHost(nav, Routes.HOME) } }
            }
            waitFor("Beranda")
            test(scenario, nav)
        }
    }

    /** Waits for [condition], letting the looper's clock run a frame at a time meanwhile. */
    fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        condition()
    }

    fun waitFor(text: String, substring: Boolean = false) =
        until { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
