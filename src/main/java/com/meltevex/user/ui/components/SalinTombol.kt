/*
 * Provides a copy-to-clipboard button and a label/value row for showing codes. SalinTombol copies
 * its text through the salinKeClipboard extension, gives haptic feedback, and sets a remembered
 * flag that swaps the icon, label and colors; a LaunchedEffect keyed on that flag clears it after
 * UMPAN_BALIK_MS. Because the flag is keyed to the text, new text always starts uncopied.
 * BarisMonospace works on its own and shows "-" for a blank value, which SalinTombol treats as
 * nothing to copy.
 */
package com.meltevex.user.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// jeda sebelum label "Tersalin" kembali ke "Salin", 2 detik
private const val UMPAN_BALIK_MS = 2000L

// Tombol yang menyalin teks ke clipboard, dengan label umpan balik sementara.
@Composable
fun SalinTombol(
    teks: String,
    modifier: Modifier = Modifier,
    label: String = "Salin",
    labelTersalin: String = "Tersalin",
    // null: ikut lebar konten
    lebar: Dp? = 96.dp,
    tinggi: Dp = 40.dp,
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // Keyed on teks, so when the caller passes different text the flag is recreated as false and a
    // stale copied state does not carry over.
    var tersalin by remember(teks) { mutableStateOf(false) }

    // Setelah tersalin, kembalikan ke label awal sesudah jeda.
    LaunchedEffect(tersalin) {
        // The effect restarts whenever the flag changes, and does nothing once the flag is false.
        // A second tap within the 2 s sets true again without changing the key, so the pending
        // delay is not restarted and the label still reverts 2 s after the first tap.
        if (tersalin) {
            delay(UMPAN_BALIK_MS)
            tersalin = false
        }
    }

    // Tombol nonaktif kalau teks kosong atau hanya placeholder "-".
    val bolehSalin = teks.isNotBlank() && teks != "-"

    // Saat tersalin, tombol terisi warna primary dengan konten putih
    // sebagai umpan balik.
    val sukses = MaterialTheme.colorScheme.primary
    val warna = if (tersalin) {
        ButtonDefaults.textButtonColors(
            containerColor = sukses,
            contentColor = Color.White,
        )
    } else ButtonDefaults.textButtonColors()

    // With the default lebar the button is fixed at 96 by 40 dp; when lebar is null only the
    // height is fixed and the width follows the icon, spacer and label. The click copies first,
    // then vibrates, then sets the flag that starts the revert timer.
    TextButton(
        onClick = {
            context.salinKeClipboard(teks)
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            tersalin = true
        },
        modifier = if (lebar != null) modifier.size(width = lebar, height = tinggi)
        else modifier.height(tinggi),
        enabled = bolehSalin,
        shape = RoundedCornerShape(6.dp),
        colors = warna,
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        Icon(
            imageVector = if (tersalin) Icons.Filled.Check else Icons.Outlined.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = if (tersalin) labelTersalin else label,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            // Satu baris; teks yang lebih panjang terpotong dengan elipsis.
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Puts teks on the system clipboard as plain text, replacing the current clip; "pajak-kb" is only
 * the clip's label, not the copied content.
 */
fun Context.salinKeClipboard(teks: String) {
    val clipboard = getSystemService(ClipboardManager::class.java)
    clipboard.setPrimaryClip(
        ClipData.newPlainText("pajak-kb", teks),
    )
}

// Baris label dan isi; isi ditampilkan monospace.
@Composable
fun BarisMonospace(
    label: String,
    isi: String,
) {
    // SpaceBetween pushes the label to the start and the value to the end; Top alignment keeps
    // both on their first line if the value wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = Color(0xFF666666),
            fontSize = 14.sp,
        )
        Text(
            // Tampil "-" bukannya kosong kalau isi tidak ada.
            text = isi.ifBlank { "-" },
            color = Color(0xFF333333),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
