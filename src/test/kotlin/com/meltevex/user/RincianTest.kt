/*
 * Tests the request detail screen. A shipped request lists its fees, courier and tracking number
 * and can be confirmed as delivered. A pending request can open the upload dialog and is cancelled
 * only after the second confirmation. A verified request's receipt can be copied as text and as an
 * image, shared as a PNG and printed.
 */
package com.meltevex.user

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RincianTest : AppTest() {
    private fun openDetail(plat: String) {
        waitFor(plat)
        compose.onNodeWithText(plat).performClick()
        waitFor("TOTAL TAGIHAN")
    }

    @Test fun shippedRequestShowsFeesAndShipmentAndConfirmsDelivery() {
        val id = request(signedIn(), "KB 1234 AB")
        // The null fee shows as an em dash and adds nothing: 300,000 + 25,000 + 15,000 = 340,000.
        backend.answer(id, 300_000, 25_000, null, 15_000)
        // The payment is put into WAITING_VERIFY before verify is called, as an uploaded proof
        // would leave it; also passes the same id on.
        backend.verify(id.also { backend.request(it).payment!!.status = "WAITING_VERIFY" })
        backend.sendStruk(id)
        backend.ship(id, "JNE", "JNE0042")
        launch().use {
            openDetail("KB 1234 AB")
            waitFor("Rp 340.000")
            listOf("Dikirim", "Rp 300.000", "Rp 25.000", "—", "Rp 15.000", "Kurir: JNE", "No. resi: JNE0042")
                .forEach { compose.onNodeWithText(it).assertExists() }
            compose.onNodeWithText("Konfirmasi Diterima").performClick()
            // Waits on the backend itself, since the confirmation is sent asynchronously.
            until { backend.request(id).payment!!.status == "DELIVERED" }
            waitFor("Pengiriman selesai.")
        }
    }

    @Test fun pendingRequestIsCancelledOnlyAfterConfirmation() {
        val id = request(signedIn(), "KB 9 Z")
        launch().use {
            // The upload dialog makes no payment; it only returns to the history.
            openDetail("KB 9 Z")
            waitFor("Upload bukti bayar")
            compose.onNodeWithText("Upload bukti bayar").performScrollTo().performClick()
            compose.onNodeWithText("Buka Riwayat").performClick()
            waitFor("Cek Pajak Kendaraan")
            assertEquals(null, backend.request(id).payment)

            openDetail("KB 9 Z")
            waitFor("Batalkan permintaan")
            compose.onNodeWithText("Batalkan permintaan").performScrollTo().performClick()
            waitFor("Yakin batalkan plat KB 9 Z?")
            compose.onNodeWithText("Tidak").performClick()
            // Answering Tidak only closes the dialog; the status stays PENDING.
            until { compose.onAllNodes(hasText("Yakin", substring = true)).fetchSemanticsNodes().isEmpty() }
            assertEquals("PENDING", backend.request(id).status)

            compose.onNodeWithText("Batalkan permintaan").performScrollTo().performClick()
            compose.onNodeWithText("Ya, batalkan").performClick()
            waitFor("Cek Pajak Kendaraan")
            assertEquals("CANCELLED", backend.request(id).status)
        }
    }

    @Test fun receiptIsCopiedAsTextAndImageAndShared() {
        val id = request(signedIn(), "KB 77 Q")
        backend.answer(id, 100_000, 5_000, 2_500, 10_000)
        backend.request(id).payment!!.status = "WAITING_VERIFY"
        backend.verify(id)
        val clipboard = ctx.getSystemService(ClipboardManager::class.java)
        launch().use {
            openDetail("KB 77 Q")
            waitFor("Salin Struk")
            compose.onNodeWithText("Salin Struk").performScrollTo().performClick()
            val text = clipboard.primaryClip!!.getItemAt(0).text.toString()
            // The text receipt carries the plate line and the total 100,000 + 5,000 + 2,500 +
            // 10,000 = 117,500.
            assertTrue(text, text.contains("Plat : KB 77 Q") && text.contains("Rp 117.500"))

            compose.onNodeWithText("Salin Gambar").performClick()
            until { clipboard.primaryClip?.getItemAt(0)?.uri != null }
            val uri = clipboard.primaryClip!!.getItemAt(0).uri
            assertEquals("com.meltevex.user.fileprovider", uri.authority)
            // The image comes through the app's FileProvider and is over 1000 bytes, a rendered
            // picture and not an empty file.
            assertTrue(ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.size > 1000)

            compose.onNodeWithText("Bagikan Gambar").performClick()
            val app = shadowOf(ctx)
            until { app.peekNextStartedActivity() != null }
            // Sharing starts a chooser that wraps an intent of type image/png whose stream uri
            // comes from the FileProvider.
            val chooser = app.nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("image/png", send.type)
            @Suppress("DEPRECATION")
            assertEquals("com.meltevex.user.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

            // Printing is only clicked and the UI left to settle; no result is checked.
            compose.onNodeWithText("Cetak").performClick()
            compose.waitForIdle()
        }
    }
}
