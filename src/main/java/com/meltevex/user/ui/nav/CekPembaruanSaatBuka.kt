package com.meltevex.user.ui.nav

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.meltevex.user.BuildConfig
import com.meltevex.user.update.PrefUpdate
import com.meltevex.user.update.Updater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pemeriksaan pembaruan di latar saat aplikasi terbuka, hanya bila auto-cek menyala.
 * Bila ada rilis lebih baru, sebuah toast mengarahkan pengguna ke Profil → Cek pembaruan.
 */
@Composable
fun CekPembaruanSaatBuka() {
    val ctx = LocalContext.current
    // Keyed on Unit, so it checks once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        if (!PrefUpdate.autoCek(ctx)) return@LaunchedEffect
        // Runs on the IO dispatcher; a null result ends quietly with no toast.
        val rilis = withContext(Dispatchers.IO) { Updater.cekTerbaru() } ?: return@LaunchedEffect
        if (Updater.lebihBaru(rilis.versi, BuildConfig.VERSION_NAME)) {
            // A leading 'v' is trimmed for display, e.g. "v1.2.0" shows as "1.2.0".
            Toast.makeText(
                ctx,
                "Pembaruan ${rilis.versi.trimStart('v')} tersedia — buka Profil → Cek pembaruan",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
