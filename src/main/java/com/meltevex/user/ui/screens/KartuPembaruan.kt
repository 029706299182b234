/*
 * Renders a settings card that shows the installed version, an on-launch check switch, and buttons
 * to check for and install a newer APK. The switch value and its change callback belong to the
 * caller, while the status text, busy flag and download URL are local remembered state. A manual
 * check runs Updater.cekTerbaru on the IO dispatcher and then sets the status text. When a newer
 * release with an APK link is found, it also sets the URL that reveals the download button, whose
 * click hands that URL to Updater.unduhDanInstall.
 */
package com.meltevex.user.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltevex.user.BuildConfig
import com.meltevex.user.update.Updater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Pengaturan pembaruan APK (in-app updater): cek manual + toggle cek saat app dibuka.
@Composable
internal fun KartuPembaruan(autoCek: Boolean, onAutoCek: (Boolean) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null hides the status line entirely; texts starting with "Gagal" are drawn in the error
    // color further down.
    val status = remember { mutableStateOf<String?>(null) }
    // One flag shared by checking and downloading, so while either runs both buttons are disabled
    // and overlapping requests cannot start.
    val sibuk = remember { mutableStateOf(false) }
    // Non-null only after a check found a newer release that has an APK link; it controls whether
    // the download button is shown.
    val apkUrl = remember { mutableStateOf<String?>(null) }

    fun cekUpdate() {
        // Clearing apkUrl first hides a download button left over from an earlier check while the
        // new result is pending.
        sibuk.value = true; status.value = "Memeriksa..."; apkUrl.value = null
        scope.launch {
            // A null result means the check failed; Updater.lastErr may hold the reason, else the
            // text falls back to needing a connection.
            val r = withContext(Dispatchers.IO) { Updater.cekTerbaru() }
            sibuk.value = false
            status.value = when {
                r == null -> "Gagal memeriksa: ${Updater.lastErr ?: "butuh koneksi"}"
                // trimStart removes leading 'v' characters, so a release tag "v1.4.0" is shown as
                // "Versi 1.4.0 tersedia".
                Updater.lebihBaru(r.versi, BuildConfig.VERSION_NAME) -> "Versi ${r.versi.trimStart('v')} tersedia"
                else -> "Sudah versi terbaru (${BuildConfig.VERSION_NAME})"
            }
            // A newer release without an apkUrl still gets the "tersedia" status but no download
            // button.
            if (r != null && Updater.lebihBaru(r.versi, BuildConfig.VERSION_NAME) && r.apkUrl != null) apkUrl.value = r.apkUrl
        }
    }
    Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp)).padding(16.dp)) {
        Text("Pembaruan aplikasi", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text("Terpasang: v${BuildConfig.VERSION_NAME}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Column(Modifier.padding(end = 12.dp)) {
                Text("Cek otomatis", fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Text("Diperiksa sekali setiap aplikasi dibuka", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
            // The switch keeps no state of its own; it shows only what the caller passes back
            // after onAutoCek.
            Switch(checked = autoCek, onCheckedChange = onAutoCek)
        }
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = { cekUpdate() }, enabled = !sibuk.value, modifier = Modifier.fillMaxWidth().height(46.dp),
            shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)) {
            // The spinner replaces the label during a download as well, because both actions share
            // sibuk.
            if (sibuk.value) { CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.height(16.dp)); Spacer(Modifier.height(0.dp)) }
            else Text("Cek pembaruan", fontWeight = FontWeight.Medium)
        }
        if (apkUrl.value != null) {
            Spacer(Modifier.height(8.dp))
            Button(onClick = {
                val url = apkUrl.value ?: return@Button
                sibuk.value = true
                scope.launch {
                    // Runs on the IO dispatcher with the composition's context; a false result
                    // means the download or install step failed.
                    val ok = withContext(Dispatchers.IO) { Updater.unduhDanInstall(ctx, url) }
                    sibuk.value = false
                    // On failure, lastErr is shown if set, otherwise a generic download-failed
                    // message; success shows nothing here.
                    if (!ok) Toast.makeText(ctx, Updater.lastErr ?: "Gagal mengunduh", Toast.LENGTH_LONG).show()
                }
            }, enabled = !sibuk.value, modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                Text("Unduh & pasang", fontWeight = FontWeight.SemiBold)
            }
        }
        status.value?.let {
            Spacer(Modifier.height(8.dp))
            // Color is chosen by the "Gagal" prefix, which only the failed-check message in
            // cekUpdate produces.
            Text(it, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontSize = 12.sp,
                color = if (it.startsWith("Gagal")) Color(0xFFD64545) else MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
