/*
 * Maps request and payment status strings to Indonesian display text and colors. The request
 * status is checked first, and only RESPONDED looks at the payment status. The payment status
 * alone picks the button text, the hint, the info line and its color. Unknown strings are shown as
 * their own text in muted colors.
 */
package com.meltevex.user.ui.theme

import androidx.compose.ui.graphics.Color

object StatusLabel {
    /**
     * Returns the label with a (background, foreground) color pair. For example, RESPONDED with a
     * null payStatus gives Menunggu bayar in yellow, and an unknown request status such as X is
     * shown as X on the muted surface.
     */
    fun of(reqStatus: String?, payStatus: String?): Pair<String, Pair<Color, Color>> = when (reqStatus) {
        null -> "—" to (SurfaceMuted to TextMuted)
        "PENDING" -> "Menunggu admin" to (TagBlueBg to TagBlueFg)
        "CANCELLED" -> "Dibatalkan" to (Color(0xFFF8D7DA) to Color(0xFF721C24))
        "EXPIRED" -> "Kedaluwarsa" to (Color(0xFFE2E3E5) to Color(0xFF383D41))
        "RESPONDED" -> when (payStatus) {
            "DELIVERED" -> "Selesai" to (TagGreenBg to TagGreenFg)
            "SHIPPED" -> "Dikirim" to (TagBlueBg to TagBlueFg)
            "PAID" -> "Terverifikasi" to (TagGreenBg to TagGreenFg)
            "STRUK_SENT" -> "Menunggu dikirim" to (TagYellowBg to TagYellowFg)
            "WAITING_VERIFY" -> "Bukti dikirim" to (TagBlueBg to TagBlueFg)
            "WAITING_UPLOAD", null -> "Menunggu bayar" to (TagYellowBg to TagYellowFg)
            else -> payStatus to (SurfaceMuted to TextMuted)
        }
        else -> reqStatus to (SurfaceMuted to TextMuted)
    }

    /**
     * Any payment status not listed, including null and WAITING_UPLOAD, falls to Bayar.
     */
    fun buttonLabel(payStatus: String?): String = when (payStatus) {
        "SHIPPED" -> "Konfirmasi Diterima"
        "DELIVERED" -> "Selesai"
        "WAITING_VERIFY" -> "Lihat Bukti"
        "PAID" -> "Pembayaran Dikonfirmasi"
        "STRUK_SENT" -> "Menunggu dikirim"
        else -> "Bayar"
    }

    fun hint(payStatus: String?): String = when (payStatus) {
        "SHIPPED" -> "Paket dikirim. Klik untuk konfirmasi diterima."
        "STRUK_SENT" -> "Pembayaran terverifikasi. Tunggu admin input pengiriman."
        "DELIVERED" -> "Pengiriman selesai."
        else -> "Transfer ke rekening admin, lalu upload bukti pembayaran."
    }

    /**
     * The fallback calls of with RESPONDED, so a null status reads Status pembayaran: Menunggu
     * bayar.
     */
    fun paymentInfo(payStatus: String?): String = when (payStatus) {
        "SHIPPED" -> "Struk + resi sudah dikirim. Paket dalam perjalanan."
        "STRUK_SENT" -> "Struk sudah dikirim ke WhatsApp Anda."
        "PAID" -> "Pembayaran dikonfirmasi admin."
        "WAITING_VERIFY" -> "Bukti pembayaran sudah dikirim. Menunggu admin verifikasi."
        "DELIVERED" -> "Paket sudah diterima. Selesai."
        else -> "Status pembayaran: ${of("RESPONDED", payStatus).first}"
    }

    fun paymentInfoColor(payStatus: String?): Color = when (payStatus) {
        "SHIPPED" -> Color(0xFF2E7D32)
        "STRUK_SENT" -> Color(0xFF2E7D32)
        "PAID" -> Color(0xFF2E7D32)
        "WAITING_VERIFY" -> Color(0xFFE65100)
        "DELIVERED" -> Color(0xFF2E7D32)
        else -> TextMuted
    }
}
