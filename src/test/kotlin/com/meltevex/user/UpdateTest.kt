/*
 * Drives MainActivity under Robolectric to check the update toasts. One test expects a launch to
 * announce a newer release, and expects a later launch to make no version request once the Profil
 * toggle is flipped. The other expects a downloaded APK that does not match to be refused and its
 * file removed. With no Compose rule, it waits with until, which pumps the main looper, and it
 * reads and clicks nodes by walking each Compose root's semantics tree. Shared setup comes from an
 * AppTest instance, and the update server is configured through AppTest.update.
 */
package com.meltevex.user

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The update toasts. These tests run without the Compose test rule: its effect dispatcher resumes
 * effects on whichever thread finished their IO work, where no toast can be made, while the app's
 * own dispatcher resumes them on the main thread. Nodes are found and clicked through semantics.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * AppTest's helpers and state are used through this anonymous instance instead of by extending
     * the class.
     */
    private val app = object : AppTest() {}

    @Before fun cleanState() = app.cleanState()

    /**
     * Polls the condition; each round advances the main looper by 16 ms and sleeps 2 ms so server
     * and IO threads can progress. It fails with IllegalStateException after 10 s of wall-clock
     * time.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
        }
    }

    /**
     * Collects every ViewRootForTest under the decor view, not searching below one once found,
     * then lists each root's semantics tree depth-first, parents before children.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun roots(v: View): List<ViewRootForTest> =
            (v as? ViewRootForTest)?.let { listOf(it) } ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots(activity.window.decorView).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * Each round clicks the first node that matches: one with a ToggleableState when toggle is
     * set, otherwise one whose text equals text exactly. It stops once that node's OnClick action
     * returns true; rounds with no match or no action just keep polling.
     */
    private fun ActivityScenario<MainActivity>.click(text: String? = null, toggle: Boolean = false) {
        var clicked = false
        until {
            onActivity { a ->
                nodes(a).firstOrNull { n ->
                    if (toggle) n.config.getOrNull(SemanticsProperties.ToggleableState) != null
                    else n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
                }?.config?.getOrNull(SemanticsActions.OnClick)?.action?.let { clicked = it() }
            }
            clicked
        }
    }

    /**
     * Succeeds only on an exact text match and fails the same way as until after 10 s.
     */
    private fun ActivityScenario<MainActivity>.waitFor(text: String) = until {
        var found = false
        onActivity { a -> found = nodes(a).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true } }
        found
    }

    @Test fun openingTheAppAnnouncesANewerReleaseUntilAutoCheckIsSwitchedOff() {
        app.signedIn()
        AppTest.update.versi = "2"
        ActivityScenario.launch(MainActivity::class.java).use {
            until { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Pembaruan 2 tersedia — buka Profil → Cek pembaruan", ShadowToast.getTextOfLatestToast())
            it.click("Profil")
            it.click(toggle = true)
        }
        // Cleared so that a toast left from the first launch cannot satisfy the checks on the
        // second.
        ShadowToast.reset()
        // Baseline after the first launch; an unchanged count after the relaunch means the
        // switched toggle stopped the version request.
        val seen = AppTest.update.versiRequests.get()
        ActivityScenario.launch(MainActivity::class.java).use { it.waitFor("Beranda") }
        assertEquals(seen, AppTest.update.versiRequests.get())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun downloadedApkThatDoesNotMatchTheAppIsRefusedAndDeleted() {
        app.signedIn()
        AppTest.update.versi = "2"
        // 4096 bytes counting 0 to 255 over and over, which the app is expected to refuse as not
        // matching its package and signature.
        AppTest.update.apk = ByteArray(4096) { it.toByte() }
        ActivityScenario.launch(MainActivity::class.java).use {
            it.click("Profil")
            it.click("Cek pembaruan")
            it.waitFor("Versi 2 tersedia")
            // Cleared so the wait below sees the download's toast rather than one from opening the
            // app.
            ShadowToast.reset()
            it.click("Unduh & pasang")
            until { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("unduh: APK tidak cocok dengan paket/tanda tangan aplikasi ini", ShadowToast.getTextOfLatestToast())
        }
        // The refused download must also be gone from the cache directory.
        assertFalse(File(app.ctx.cacheDir, "update/zx-pajak-update.apk").exists())
    }
}
