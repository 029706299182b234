/*
 * Asks a version endpoint for the newest release, downloads its APK, checks the package name and
 * signing certificate against the installed app, and opens the system installer. cekTerbaru yields
 * a Rilis whose apkUrl feeds unduhDanInstall, and lebihBaru compares version strings. Both network
 * methods reset the shared lastErr and set it on failure, so callers read it right after a null or
 * false result. cekTerbaru blocks and must run off the main thread, while unduhDanInstall switches
 * to IO itself and back to Main for the installer.
 */
package com.meltevex.user.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.meltevex.user.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Update OTA: cek versi terbaru lewat API/JSON di server
 * (TANPA versi di URL, server yang tahu versi terakhir), lalu UNDUH APK + PASANG.
 */
object Updater {

    /**
     * apkUrl is null when the reply carries no download link, leaving nothing to pass to
     * unduhDanInstall.
     */
    data class Rilis(val versi: String, val apkUrl: String?)

    // SUMBER = endpoint API versi; the system property "meltevex.versi_url" points it at another server.
    private val SUMBER: String get() = System.getProperty("meltevex.versi_url") ?: BuildConfig.VERSI_URL
    /**
     * Volatile because unduhDanInstall writes it on an IO thread while the caller reads it
     * elsewhere.
     */
    @Volatile var lastErr: String? = null   // diagnosis: alasan gagal terakhir (null = tidak ada galat)

    /** Baca versi terbaru dari API. null KALAU gagal (lihat lastErr utk alasannya). */
    fun cekTerbaru(): Rilis? {
        lastErr = null
        // Opening does not connect yet, so only a malformed SUMBER fails here; responseCode below
        // makes the actual request.
        val conn = try { URL(SUMBER).openConnection() as HttpURLConnection } catch (e: Exception) { lastErr = "URL gagal: ${e.message}"; return null }
        return try {
            conn.apply {
                connectTimeout = 15_000; readTimeout = 15_000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "zx-pajak-kendaraan")
            }
            val code = conn.responseCode
            if (code != 200) { lastErr = "server versi membalas HTTP $code"; return null }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val j = JSONObject(body)
            if (!j.optBoolean("", false)) {
                // A blank or missing error text falls back to the generic message.
                lastErr = j.optString("error", "server menolak").ifBlank { "server menolak" }; return null
            }
            val versi = j.optString("versi", "").ifBlank { lastErr = "versi kosong di balasan server"; return null }
            val u = j.optString("", "")
            // An absolute link is kept, while a relative one is resolved against SUMBER, so a path
            // starting with / keeps SUMBER's scheme and host and replaces its path.
            val apk = when {
                u.startsWith("http") -> u                       // absolut
                u.isBlank() -> null
                else -> URL(URL(SUMBER), u).toString()          // relatif → host SUMBER
            }
            Rilis(versi, apk)
        } catch (e: Exception) { lastErr = "${e::class.simpleName}: ${e.message}"; null }
        finally { conn.disconnect() }
    }

    /** Bandingkan angka versi, return true kalau a lebih baru dari b. */
    fun lebihBaru(a: String, b: String): Boolean {
        fun parts(v: String, vararg trim: Char) = v.trimStart(*trim).substringBefore('-').split(*charArrayOf()).map { it.toIntOrNull() ?: 0 }
        val pa = parts(a, 'v'); val pb = parts(b)
        // The first differing position decides; missing positions count as 0, so comparing [1, 2]
        // with [1, 2, 0] finishes the loop and returns false.
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrElse(i) { 0 }; val y = pb.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }

    /** True kalau APK berkas punya nama paket yang sama dan ditandatangani kunci yang sama dengan aplikasi terpasang. */
    @Suppress("DEPRECATION")
    private fun cocokDenganAplikasi(ctx: Context, apk: File): Boolean {
        val pm = ctx.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flag = PackageManager.GET_SIGNING_CERTIFICATES
            val arsip = pm.getPackageArchiveInfo(apk.path, flag) ?: return false
            if (arsip.packageName != ctx.packageName) return false
            val a = arsip.signingInfo ?: return false
            val b = pm.getPackageInfo(ctx.packageName, flag).signingInfo ?: return false
            // With several signers the current signer sets must match exactly; with one signer the
            // installed app's signer need only appear in the archive's certificate history, so an
            // APK signed with a rotated key still passes.
            if (a.hasMultipleSigners() || b.hasMultipleSigners()) {
                return a.apkContentsSigners.toSet() == b.apkContentsSigners.toSet()
            }
            val riwayat = a.signingCertificateHistory.toSet()
            return b.apkContentsSigners.any { it in riwayat }
        }
        val flag = PackageManager.GET_SIGNATURES
        val arsip = pm.getPackageArchiveInfo(apk.path, flag) ?: return false
        if (arsip.packageName != ctx.packageName) return false
        val sa = arsip.signatures?.toSet().orEmpty()
        val sb = pm.getPackageInfo(ctx.packageName, flag).signatures?.toSet().orEmpty()
        // Before Android P the signature sets must be equal and non-empty, so an unsigned archive
        // never matches.
        return sa.isNotEmpty() && sa == sb
    }

    /** Unduh APK ke cache lalu pasang (FileProvider + installer sistem). True kalau installer terbuka. */
    suspend fun unduhDanInstall(ctx: Context, url: String): Boolean {
        lastErr = null
        val file = try {
            withContext(Dispatchers.IO) {
                val dir = File(ctx.cacheDir, "update").apply { mkdirs() }
                // The fixed name means each download overwrites the previous one.
                val out = File(dir, "zx-pajak-update.apk")
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 20_000; readTimeout = 60_000; instanceFollowRedirects = true
                }
                try {
                    val code = conn.responseCode
                    if (code != 200) { lastErr = "$code"; return@withContext null }
                    conn.inputStream.use { inp -> out.outputStream().use { inp.copyTo(it) } }
                } finally { conn.disconnect() }
                // Only a non-empty file that passes the package and signature check leaves this
                // block; a mismatching file is deleted first.
                if (out.length() <= 0L) { lastErr = "unduh: berkas kosong"; return@withContext null }
                if (!cocokDenganAplikasi(ctx, out)) {
                    lastErr = "unduh: APK tidak cocok dengan paket/tanda tangan aplikasi ini"; out.delete(); return@withContext null
                }
                out
            }
        } catch (e: Exception) { lastErr = "${e::class.simpleName}: ${e.message}"; null } ?: return false

        // A null or exception from the download has already returned false above; launching the
        // installer needs an Activity context.
        val act = ctx as? Activity
        if (act == null) { lastErr = "tidak bisa membuka installer tanpa Activity"; return false }
        return withContext(Dispatchers.Main) { try {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the cache update folder, otherwise getUriForFile throws and the catch shows a toast.
            val uri = FileProvider.getUriForFile(act, "${act.packageName}.fileprovider", file)
            val i = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // True only means the installer screen was launched, not that the update was
            // installed.
            act.startActivity(i); true
        } catch (e: Exception) { lastErr = "installer: ${e::class.simpleName}: ${e.message}"
            Toast.makeText(ctx, "Gagal membuka installer: ${e.message}", Toast.LENGTH_LONG).show(); false } }
    }
}
