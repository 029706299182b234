/*
 * Tests the payment screen. It shows the total and the transfer accounts and copies an account
 * number. The user picks a proof image through the system picker and uploads it, and may replace
 * it while the payment waits for verification. A second test drives refused uploads through the
 * nav host and checks each message. pick writes a real PNG, serves it through the app's
 * FileProvider and answers the picker intent with its uri.
 */
package com.meltevex.user

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.meltevex.user.ui.nav.Routes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

class PembayaranTest : AppTest() {
    /** Picks a small image of [color] through the screen's picker; returns the bytes picked. */
    private fun <A : Activity> pick(scenario: ActivityScenario<A>, name: String, color: Int): ByteArray {
        // An 8 by 8 PNG of one color; different colors give different bytes, so the replacement
        // can be told apart from the first upload.
        val bytes = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Kept under cache/struk; getUriForFile throws for a file outside the roots the
        // FileProvider authority exposes.
        val file = File(ctx.cacheDir, "struk/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        val uri = FileProvider.getUriForFile(ctx, "com.meltevex.user.fileprovider", file)
        waitFor("Pilih bukti transfer")
        compose.onNodeWithText("Pilih bukti transfer").performScrollTo().performClick()
        scenario.onActivity {
            // The screen must have launched a GET_CONTENT for images; the test then returns an OK
            // result carrying the file's uri, as a picker would.
            val request = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_GET_CONTENT, request.action)
            assertEquals("image/*", request.type)
            shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        }
        // The picked file's name appears once the result is handled.
        waitFor(name)
        compose.onNodeWithText("Bukti dipilih").assertExists()
        return bytes
    }

    @Test fun proofUploadsAndCanBeReplacedWhileWaitingForVerification() {
        val id = request(signedIn(), "KB 4321 CD")
        backend.answer(id, 100_000, 5_000, 2_500, 10_000)
        launch().use { app ->
            waitFor("KB 4321 CD")
            compose.onNodeWithText("Lihat & Bayar").performClick()
            // 100,000 + 5,000 + 2,500 + 10,000 = 117,500.
            waitFor("Rp 117.500")
            compose.onNodeWithText("Bayar").performClick()
            waitFor("BCA")
            listOf("Rp 117.500", "DANA", "E-wallet", "Utama", "081200001111").forEach { compose.onNodeWithText(it).assertExists() }

            // The first Salin copies the first account's number, checked on the clipboard below.
            compose.onAllNodes(hasText("Salin"))[0].performClick()
            waitFor("Rekening disalin")
            compose.onNodeWithText("Tersalin").assertExists()
            assertEquals("1234567890", ctx.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

            val first = pick(app, "bukti.png", Color.RED)
            compose.onNodeWithText("Kirim bukti").performScrollTo().performClick()
            waitFor("Bukti terkirim")
            // After the upload the payment waits for verification, and the backend holds exactly
            // the picked bytes.
            assertEquals("WAITING_VERIFY", backend.request(id).payment!!.status)
            assertArrayEquals(first, backend.request(id).payment!!.proof)
            waitFor("Bukti dikirim")   // back on the detail, reloaded

            waitFor("Lihat Bukti")
            compose.onNodeWithText("Lihat Bukti").performClick()
            waitFor("Salah upload? Ganti bukti")
            compose.onNodeWithText("Salah upload? Ganti bukti").performScrollTo().performClick()
            val second = pick(app, "bukti-baru.png", Color.BLUE)
            compose.onNodeWithText("Kirim bukti").performScrollTo().performClick()
            waitFor("Bukti terkirim")
            assertArrayEquals(second, backend.request(id).payment!!.proof)
            // The stored proof path ends with the file name of the latest upload.
            assertEquals("/uploads/pay-$id/bukti-baru.png", backend.request(id).payment!!.proofUrl)
        }
    }

    @Test fun failedUploadsShowTheirMessages() {
        val auth = signedIn()
        withNavHost { scenario, nav ->
            fun uploadAfter(plat: String, change: (String) -> Unit, message: String) {
                val id = request(auth, plat)
                scenario.onActivity { nav.navigate(Routes.pembayaran(id)) }
                waitFor("BCA")   // the accounts load after the request, so the screen has the request
                pick(scenario, "$plat.png", Color.GREEN)
                change(id)
                compose.onNodeWithText("Kirim bukti").performScrollTo().performClick()
                waitFor(message)
                scenario.onActivity { nav.popBackStack() }
            }
            // Unanswered, the request has no amount yet, so the upload is refused.
            uploadAfter("KB 1 A", {}, "Admin belum input nominal. Tunggu respon admin dulu.")
            // expire changes the request's status while the screen is open.
            uploadAfter("KB 2 B", backend::expire, "Status permintaan berubah. Coba refresh Beranda.")
            // Another upload was verified while this screen was open.
            uploadAfter("KB 3 C", { id ->
                backend.answer(id, 1, 1, 1, 1)
                backend.request(id).payment!!.status = "WAITING_VERIFY"
                backend.verify(id)
            }, "Bukti sudah pernah dikirim. Tunggu admin verifikasi.")
            // The picked file can no longer be read: its error shows, and the app goes on.
            val lost = File(ctx.cacheDir, "struk/KB 4 D.png")
            // Deleting the picked file after answering makes reading it fail at send time, and the
            // IO exception's message is shown as it is.
            uploadAfter("KB 4 D", { backend.answer(it, 1, 1, 1, 1); lost.delete() }, "$lost (No such file or directory)")
        }
    }
}
