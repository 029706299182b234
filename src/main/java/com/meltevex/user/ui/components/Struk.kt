package com.meltevex.user.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.meltevex.user.data.model.TaxRequest
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Bahan struk bergaya struk termal: teks monospace dengan lebar kolom tetap,
// label di kiri dan nilai di kanan, garis `=`/`-`, header dan footer rata tengah.
// Cetak, salin teks, dan gambar struk semuanya dibangun dari strukTeks().

/** Status pembayaran yang boleh menampilkan kartu struk. */
val STATUS_BISA_STRUK = setOf("PAID", "STRUK_SENT", "SHIPPED", "DELIVERED")

// Lebar kolom struk dalam karakter.
private const val LEBAR = 32
private const val TELP = "0800-0000-0000"

/**
 * Susun struk jadi teks monospace selebar [n] kolom: header tiga baris rata tengah,
 * tanggal dan plat, rincian biaya dengan total, info kurir bila ada, lalu penutup.
 */
fun strukTeks(req: TaxRequest?, n: Int = LEBAR): String {
    if (req == null) return "Tidak ada data"
    val p = req.nominalPajak
    val c = req.biayaCek
    val a = req.biayaAdmin
    val k = req.biayaKirim
    // Only non-null amounts are summed. A missing cost prints as "-" but counts as zero in TOTAL.
    val total = listOfNotNull(p, c, a, k).sum()

    fun garis(ch: Char = '\u2500') = ch.toString().repeat(n)

    // Potong teks yang lebih panjang dari w dan akhiri dengan elipsis.
    fun r(v: String?, w: Int = n): String {
        val t = v?.trim() ?: "-"
        return if (t.length > w) t.take(w - 1) + "\u2026" else t
    }

    fun baris(kiri: String, kanan: String): String {
        val kiriPas = r(kiri)
        val kananPas = r(kanan)
        val gap = n - kiriPas.length - kananPas.length
        // When the two sides do not fit, the left label is cut so that one space remains and the
        // right value stays whole. For example, with n = 32, "Pajak" (5) and "Rp 800.000" (10)
        // leave a gap of 17 spaces.
        return (if (gap >= 1) kiriPas + " ".repeat(gap) else kiriPas.take(n - kananPas.length - 1) + " ") + kananPas
    }

    // Rupiah dengan pemisah ribuan titik, mis. "Rp 800.000".
    fun rp(v: Int?): String =
        if (v == null) "-" else "Rp " + String.format(Locale.US, "%,d", v).replace(',', '.')

    // Tanggal ISO jadi "dd/MM/yy HH:mm"; gagal parse menghasilkan "-".
    fun tgl(iso: String?): String = try {
        if (iso != null) {
            val inFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val outFmt = SimpleDateFormat("dd/MM/yy HH:mm", Locale.US)
            // Only the first 19 characters are parsed, so fractions and zone are dropped and the
            // time is shown as written. A shorter string throws, and the line becomes "-".
            outFmt.format(inFmt.parse(iso.substring(0, 19)) ?: Date())
        } else "-"
    } catch (e: Exception) {
        Log.w("PAJAK_KB", "tanggalStruk: gagal parse '$iso' (${e.message})")
        "-"
    }

    val lines = mutableListOf<String>()
    // Padding to (n + length) / 2 centres the line. The header is 25 characters, so (32 + 25) / 2
    // = 28 gives 3 leading spaces. The constant must match the string length if the text changes.
    lines += "ZX PAJAK KENDARAAN KALBAR".padStart((n + 25) / 2)
    // 20 is the length of this line.
    lines += "Jasa Pengurusan STNK".padStart((n + 20) / 2)
    lines += TELP.padStart((n + TELP.length) / 2)
    lines += garis('=')

    // Tanggal struk: waktu verifikasi pembayaran, lalu waktu respons, lalu waktu dibuat.
    val verifiedAt = req.payment?.verifiedAt ?: req.respondedAt ?: req.createdAt
    lines += "Tgl  : " + tgl(verifiedAt)
    // "Plat : " is 7 characters, so n - 7 keeps the line within n.
    lines += "Plat : " + r(req.platNomor, n - 7)
    lines += garis('-')
    lines += baris("Pajak", rp(p))
    lines += baris("Cek", rp(c))
    lines += baris("Admin", rp(a))
    lines += baris("Kirim", rp(k))
    lines += garis('-')
    lines += baris("TOTAL", rp(total))
    lines += garis('=')

    req.payment?.let { py ->
        if (py.courier != null) {
            // Cut to n - 7 so that the "Kurir" label and a space still fit beside it.
            lines += baris("Kurir", r(py.courier, n - 7))
            lines += r("Resi: ${py.trackingNo ?: "-"}")
            lines += garis('-')
        }
    }

    // 12 is the length of "Terima kasih".
    lines += "Terima kasih".padStart((n + 12) / 2)

    // Removes trailing spaces and newlines from the last line.
    return lines.joinToString("\n").trimEnd()
}

/** Kartu struk, hanya muncul bila status pembayaran ada di [STATUS_BISA_STRUK]. */
@Composable
fun KartuStruk(request: TaxRequest?) {
    // Shows nothing when the request, payment or status is null, or when the status is not in the
    // set.
    request?.payment?.status?.takeIf { it in STATUS_BISA_STRUK } ?: return
    Spacer(Modifier.height(20.dp))

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFF6F8FA),
        tonalElevation = 0.dp, shadowElevation = 0.dp,
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(
                "Struk Pembayaran",
                color = Color(0xFF333333),
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(10.dp))
            TombolStruk(request)
        }
    }
}

/**
 * Baris atas: Cetak dan Salin Struk (teks). Baris bawah: salin dan bagikan struk
 * sebagai gambar.
 */
@Composable
fun TombolStruk(request: TaxRequest?) {
    val ctx = LocalContext.current
    val teks = strukTeks(request)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        val bentuk = RoundedCornerShape(8.dp)
        Button(
            onClick = { cetakStruk(ctx, request) },
            modifier = Modifier
                .weight(1f)
                .height(40.dp),
            shape = bentuk,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) { Text("Cetak", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
        SalinTombol(teks, modifier = Modifier.weight(1f), label = "Salin Struk", lebar = null, tinggi = 40.dp)
    }
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TombolAksiGambar(
            label = "Salin Gambar",
            modifier = Modifier.weight(1f),
            aksi = { selesai -> salinGambarStrukAsync(ctx, request, selesai) }
        )
        TombolAksiGambar(
            label = "Bagikan Gambar",
            modifier = Modifier.weight(1f),
            aksi = { selesai -> bagikanStrukAsync(ctx, request, selesai) }
        )
    }
}

/**
 * Tombol untuk aksi gambar yang berjalan di latar. Selama aksi berjalan tombol nonaktif
 * dan bertuliskan "Menyiapkan…"; bila aksi melapor gagal, pesan kesalahan tampil di bawahnya.
 */
@Composable
private fun TombolAksiGambar(
    label: String,
    modifier: Modifier = Modifier,
    aksi: ((Boolean) -> Unit) -> Unit,
) {
    var menyiapkan by remember { mutableStateOf(false) }
    var gagal by remember { mutableStateOf(false) }
    // The click handler is rebuilt only when a new aksi instance arrives. Each attempt clears the
    // previous error first.
    val onClick = remember(aksi) {
        {
            menyiapkan = true
            gagal = false
            // The async actions call back on the main thread, so these state writes happen there.
            aksi { ok ->
                menyiapkan = false
                gagal = !ok
            }
        }
    }
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedButton(
            onClick = onClick,
            enabled = !menyiapkan,
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 8.dp),
        ) {
            Text(
                if (menyiapkan) "Menyiapkan…" else label,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (gagal) {
            Text(
                "Gagal. Coba lagi atau pakai Salin Struk (teks).",
                color = Color(0xFFB91C1C),
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/** Nama pekerjaan cetak di PrintManager. */
private const val PRINT_JOB = "Struk Pajak Kendaraan"

/** Keeps the print WebView referenced while its page loads; unreferenced, it may be collected first. */
private var webCetak: WebView? = null

private fun cetakStruk(ctx: Context, req: TaxRequest?) {
    // A null request opens no print dialog.
    req ?: return
    // Struk dirender sebagai HTML di WebView, lalu dikirim ke dialog cetak sistem
    // setelah halaman selesai dimuat.
    val web = WebView(ctx)
    webCetak = web
    web.webViewClient = object : WebViewClient() {
        // The print adapter is created only after the HTML has finished loading. Created earlier,
        // it would print an empty page.
        override fun onPageFinished(view: WebView, url: String) {
            val pm = ctx.getSystemService(Context.PRINT_SERVICE) as PrintManager
            pm.print(
                PRINT_JOB, view.createPrintDocumentAdapter(PRINT_JOB),
                PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A5)
                    .build()
            )
            // The print job now holds the adapter, so the reference can go.
            webCetak = null
        }
    }
    web.loadDataWithBaseURL(null, strukHtml(req), "text/html", "utf-8", null)
}

private fun strukHtml(req: TaxRequest?): String {
    // & is escaped first so the &lt; and &gt; added afterwards are not escaped again.
    val teks = strukTeks(req)
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    // white-space: pre with a monospace font keeps the fixed-width columns aligned.
    return """
        <html><head><meta name="viewport" content="width=device-width">
        <style>
        @page { size: 58mm auto; margin: 4mm; }
        body { margin: 0; }
        pre { font-family: 'Courier New', monospace; font-size: 10px;
              line-height: 1.35; margin: 0; white-space: pre; }
        </style></head><body>
        <pre>$teks</pre>
        </body></html>
    """.trimIndent()
}

// Gambar struk: teks struk digambar baris demi baris dengan huruf monospace
// hitam di atas bitmap berlatar putih.
private fun gambarStruk(req: TaxRequest): Bitmap {
    val teks = strukTeks(req)
    val baris = teks.lines()
    val hurup = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.MONOSPACE
        textSize = 36f
        color = android.graphics.Color.BLACK
    }
    val pad = 16f
    // Assumes every monospace glyph is as wide as "0". It uses LEBAR rather than n, so it fits
    // only text built with the default width.
    val larMaks = hurup.measureText("0") * LEBAR
    val tinHurup = hurup.textSize * 1.35f   // jarak baris, setara line-height 1.35 pada HTML cetak
    // Height is 2 × pad plus lines × 48.6. The 15 lines without courier give 32 + 729 = 761 px,
    // and with courier 18 lines give 906 px.
    val bitmap = Bitmap.createBitmap(
        (larMaks + pad * 2).toInt(), (pad * 2 + baris.size * tinHurup).toInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    canvas.drawColor(android.graphics.Color.WHITE)
    // drawText memakai y sebagai baseline; baseline baris pertama = pad + textSize.
    var y = pad + hurup.textSize
    for (b in baris) {
        canvas.drawText(b, pad, y, hurup)
        y += tinHurup
    }
    return bitmap
}

// Tulis struk jadi PNG di `cache/struk/` lalu kembalikan Uri FileProvider-nya.
private fun simpanStrukPng(
    app: Context,
    req: TaxRequest,
    awalan: String
): Uri {
    val bitmap = gambarStruk(req)
    val dir = File(app.cacheDir, "struk").apply { mkdirs() }
    // The timestamp gives each copy or share a new file, so a Uri already handed to another app is
    // not overwritten.
    val file = File(dir, "$awalan-${System.currentTimeMillis()}.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The bitmap is no longer used after being written to PNG.
    bitmap.recycle()
    // The authority must match a FileProvider declared as packageName + ".fileprovider" whose
    // paths cover cache/struk; otherwise this throws and the action reports failure.
    return FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
}

// Salin gambar struk ke papan klip. Penulisan file berjalan di thread latar;
// hasilnya dilaporkan ke `selesai` di main thread.
private fun salinGambarStrukAsync(context: Context, req: TaxRequest?, selesai: (Boolean) -> Unit = {}) {
    // A null request reports failure at once, on the caller's thread.
    req ?: run { selesai(false); return }
    // The application context keeps the background thread from holding the activity.
    val app = context.applicationContext
    Thread {
        val ok = try {
            val uri = simpanStrukPng(app, req, "salin")
            // With the content resolver, the MIME type of the clip is taken from the provider.
            app.getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newUri(app.contentResolver, "Struk pajak kendaraan", uri))
            true
        } catch (e: Exception) {
            Log.w("PAJAK_KB", "salinGambarStruk gagal: ${e.message}"); false
        }
        // The result is posted to the main thread because selesai writes Compose state.
        // Context.getMainExecutor requires API 28.
        app.mainExecutor.execute { selesai(ok) }
    }.start()
}

// Bagikan gambar struk lewat ACTION_SEND (image/png). Penulisan file berjalan di
// thread latar; hasilnya dilaporkan ke `selesai` di main thread.
private fun bagikanStrukAsync(context: Context, req: TaxRequest?, selesai: (Boolean) -> Unit = {}) {
    req ?: run { selesai(false); return }
    val app = context.applicationContext
    Thread {
        val ok = try {
            val uri = simpanStrukPng(app, req, "struk")
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Struk pajak kendaraan")
                // NEW_TASK is needed because the activity is started from the application context.
                // The read grant lets the receiving app open the content Uri.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            app.startActivity(
                Intent.createChooser(send, "Bagikan struk").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) {
            Log.w("PAJAK_KB", "bagikanStruk gagal: ${e.message}"); false
        }
        app.mainExecutor.execute { selesai(ok) }
    }.start()
}
