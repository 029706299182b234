/*
 * Pins the receipt text that strukTeks builds from a TaxRequest. Lines are at most 32 characters
 * by default, or as wide as the second argument, with labels on the left and amounts padded to the
 * right edge. A missing fee prints as a dash and adds zero to the total, courier lines appear only
 * when the payment has a courier, and null gives a fixed text.
 */
package com.meltevex.user

import com.meltevex.user.data.model.Payment
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.ui.components.strukTeks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StrukTest {
    /**
     * biayaAdmin is null on purpose, so the expected total is 1,500,000 + 50,000 + 25,000 =
     * 1,575,000.
     */
    private val paid = TaxRequest(
        id = "r1", platNomor = "KB 1234 AB", whatsapp = "0812", status = "RESPONDED",
        nominalPajak = 1_500_000, biayaCek = 50_000, biayaAdmin = null, biayaKirim = 25_000,
        payment = Payment("p1", "r1", "PAID", verifiedAt = "2026-03-04T05:06:07.000Z"),
        createdAt = "2026-03-01T00:00:00Z",
    )

    @Test fun everyLineFitsTheWidthAndAmountsAlignRight() {
        val lines = strukTeks(paid.copy(platNomor = "KB 1234 AB SANGAT PANJANG SEKALI LAGI")).lines()
        assertTrue(lines.all { it.length <= 32 })
        // The prefix "Plat : " is 7 characters, and the plate is cut to 24 characters plus an
        // ellipsis, filling exactly 32.
        assertEquals("Plat : KB 1234 AB SANGAT PANJAN\u2026", lines.first { it.startsWith("Plat") })
        // 5 + 15 + 12 characters = 32, so the amount ends at the right edge; the Admin, TOTAL and
        // Kurir checks below add up to 32 the same way.
        assertEquals("Pajak" + " ".repeat(15) + "Rp 1.500.000", lines.first { it.startsWith("Pajak") })
        // verifiedAt 2026-03-04T05:06:07 is expected as day/month/two-digit year, then
        // hours:minutes.
        assertEquals("Tgl  : 04/03/26 05:06", lines.first { it.startsWith("Tgl") })
        assertEquals(40, strukTeks(paid, 40).lines().maxOf { it.length })
    }

    @Test fun missingFeesPrintAsDashAndCountAsZero() {
        val lines = strukTeks(paid).lines()
        assertEquals("Admin" + " ".repeat(26) + "-", lines.first { it.startsWith("Admin") })
        assertEquals("TOTAL" + " ".repeat(15) + "Rp 1.575.000", lines.first { it.startsWith("TOTAL") })
        assertEquals("Tidak ada data", strukTeks(null))
    }

    @Test fun courierLinesOnlyWhenACourierIsSet() {
        assertFalse(strukTeks(paid).contains("Kurir"))
        // trackingNo stays null in this copy, which the Resi line is expected to show as a dash.
        val shipped = paid.copy(payment = paid.payment!!.copy(status = "SHIPPED", courier = "J&T Express"))
        val lines = strukTeks(shipped).lines()
        assertEquals("Kurir" + " ".repeat(16) + "J&T Express", lines.first { it.startsWith("Kurir") })
        assertEquals("Resi: -", lines.first { it.startsWith("Resi") })
        assertEquals("Terima kasih", lines.last().trim())
    }
}
