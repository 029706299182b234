// THE START: the host here is Robolectric. Starts the backend and update stand-ins on 127.0.0.1,
// points the app at them, hooks in the sign-in stand-in, and launches MainActivity: first as a new
// install (Login), then, after signing in, again with the stored session (Home). Each screen is
// saved as a screenshot under target/. Run: mvn -q test -Dtest=StartApp
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltevex.user.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val backend = BackendStub().start()
        val update = UpdateStub().start()
        System.setProperty("meltevex.backend_url", backend.url)
        System.setProperty("meltevex.versi_url", update.url)
        GoogleSignInStandIn.install(ApplicationProvider.getApplicationContext(),
            GoogleSignInStandIn.Account("pengguna@example.com", "Pengguna Contoh"))

        ActivityScenario.launch(MainActivity::class.java).use { app ->
            waitFor("Lanjutkan dengan Google")
            screenshot(app, "start-login.png")
            compose.onNodeWithText("Lanjutkan dengan Google").performClick()
            waitFor("Cek Pajak Kendaraan")
        }
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            waitFor("Cek Pajak Kendaraan")
            screenshot(app, "start-home.png")
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun screenshot(app: ActivityScenario<MainActivity>, name: String) = app.onActivity {
        val root = it.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target", name).outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        println("StartApp: ${name.removeSuffix(".png")} -> target/$name")
    }
}
