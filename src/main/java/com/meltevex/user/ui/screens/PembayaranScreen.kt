/*
 * Shows the payment step for one tax request: it loads the request and its transfer accounts
 * through the view model, shows the amount to pay, and lets the user copy an account number and
 * send a picked image as proof of transfer. Request, accounts, upload progress and the last copied
 * number come from view-model flows. The picked file and the replace flag stay local to the
 * composition until the send button passes them to the view model. The payment status and upload
 * state decide whether the user sees the picker and send button, a progress button, a success card
 * or a status panel. A finished upload ends with a snackbar and a call to onDone.
 */
package com.meltevex.user.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltevex.user.data.model.BankAccount
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.ui.theme.StatusLabel
import kotlinx.coroutines.delay

/**
 * Calls the view model in order: load once per request id, markCopied on each copy tap, and upload
 * when the user sends a proof.
 */
@Composable
fun PembayaranScreen(
    requestId: String,
    onDone: () -> Unit,
    onBack: () -> Unit,
    vm: PembayaranViewModel = viewModel(),
) {
    // Each collected flow recomposes the screen when it emits; req and copied are null until the
    // view model supplies a value.
    val req by vm.req.collectAsState()
    val banks by vm.banks.collectAsState()
    val upload by vm.uploadState.collectAsState()
    val copied by vm.copiedRek.collectAsState()
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // Remembered so one host survives recomposition; the copy notice and the completion effect
    // both post to it.
    val snack = remember { SnackbarHostState() }

    // Keyed on requestId, so the load runs when the screen first composes and again only if the id
    // changes.
    LaunchedEffect(requestId) { vm.load(requestId) }

    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    var replacing by remember { mutableStateOf(false) }
    // A cancelled pick returns null, and the check keeps any earlier choice instead of clearing
    // it.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) pickedUri = uri
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Scrolls, so the send button stays reachable when the accounts fill the screen.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                    Text("Kembali", fontSize = 11.sp, maxLines = 1)
                }
                Spacer(Modifier.width(8.dp))
                Text("Pembayaran", style = MaterialTheme.typography.titleLarge)
            }
            Spacer(Modifier.height(16.dp))
            Text("Total dibayar", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Normal)
            Spacer(Modifier.height(4.dp))
            // A request that has not loaded yet shows a total of zero, because total treats a null
            // request as all-zero fees.
            Text(
                rupiah(total(req)), color = MaterialTheme.colorScheme.primary,
                fontSize = 36.sp, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )

            Spacer(Modifier.height(20.dp))
            Text("Transfer ke rekening", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // Only a card whose number equals the last copied number shows the copied style, so
            // copying a second account moves the highlight to that card.
            banks.forEach { b ->
                BankCard(
                    bank = b, context = context, haptic = haptic,
                    copied = copied == b.number,
                    onCopy = { vm.markCopied(b.number) },
                )
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "Setelah transfer, upload bukti pembayaran. Admin verifikasi, struk dikirim balik via WhatsApp.",
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(16.dp))

            (upload as? UploadState.Error)?.let {
                Spacer(Modifier.height(6.dp))
                Text(it.msg, color = Color(0xFFD64545), style = MaterialTheme.typography.bodyMedium)
            }

            Spacer(Modifier.height(16.dp))

            // Picker aktif saat boleh upload: belum pernah bayar, atau user minta ganti dari VERIFY
            val status = req?.payment?.status
            val canUpload = status == null || status == "WAITING_UPLOAD" ||
                (status == "WAITING_VERIFY" && replacing)

            // While an upload is running or done, the picker is hidden, so the chosen file cannot
            // change under an upload in progress.
            if (canUpload && upload !is UploadState.Done && upload !is UploadState.Loading) {
                val u = pickedUri
                // The preview shows a stock gallery icon, not the picked image, and the URI's last
                // path segment as the name, or "file" when it has none.
                if (u != null) {
                    Row(
                        Modifier.fillMaxWidth()
                            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painterResource(android.R.drawable.ic_menu_gallery),
                            "Bukti",
                            Modifier.size(64.dp),
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text("Bukti dipilih", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text(
                                u.lastPathSegment ?: "file",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp, maxLines = 1,
                            )
                        }
                        // Clearing the choice brings back the pick button and disables sending
                        // again.
                        TextButton(onClick = { pickedUri = null }) { Text("Hapus") }
                    }
                } else {
                    OutlinedButton(
                        onClick = { picker.launch("image/*") },
                        modifier = Modifier.fillMaxWidth().height(54.dp),
                        shape = RoundedCornerShape(12.dp),
                    ) { Text("Pilih bukti transfer", fontWeight = FontWeight.SemiBold) }
                }
            }

            Spacer(Modifier.weight(1f))

            // When uploads are allowed, the upload state picks one of three views; otherwise the
            // status panel replaces the whole send area.
            when {
                canUpload -> {
                    if (upload is UploadState.Loading) {
                        Button(onClick = {},
                            modifier = Modifier.fillMaxWidth().height(54.dp),
                            enabled = false,
                            shape = RoundedCornerShape(12.dp)) { Text("Mengirim...", fontWeight = FontWeight.SemiBold) }
                    } else if (upload is UploadState.Done) {
                        ProofSentCard((upload as UploadState.Done).status)
                    } else {
                        // Enabled only with a picked file, and the early return guards the same
                        // case. The MIME type comes from the content resolver, falling back to
                        // "image/jpeg", and the name falls back to "bukti".
                        Button(
                            onClick = {
                                val u = pickedUri ?: return@Button
                                val mime = context.contentResolver.getType(u) ?: "image/jpeg"
                                // The view model reads the file off the main thread; a file that
                                // cannot be read ends as an upload error.
                                vm.upload(requestId, u, u.lastPathSegment ?: "bukti", mime)
                            },
                            enabled = pickedUri != null,
                            modifier = Modifier.fillMaxWidth().height(54.dp),
                            shape = RoundedCornerShape(12.dp),
                        ) { Text("Kirim bukti", fontWeight = FontWeight.SemiBold) }
                    }
                }
                else -> {
                    // Pesan status + (opsional) tombol ganti bukti
                    val msg = StatusLabel.paymentInfo(status)
                    // The same status colour tints the text, and at 8% alpha it fills the panel
                    // background.
                    val color = StatusLabel.paymentInfoColor(status)
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = color.copy(alpha = 0.08f),
                    ) {
                        Column(Modifier.padding(16.dp)) {
                            Text(msg, color = color, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                            // Only a proof still waiting for verification can be replaced.
                            if (status == "WAITING_VERIFY") {
                                Spacer(Modifier.height(8.dp))
                                // Setting replacing makes canUpload true on the next
                                // recomposition, and clearing pickedUri makes the user choose the
                                // new file fresh.
                                TextButton(onClick = { replacing = true; pickedUri = null }) {
                                    Text("Salah upload? Ganti bukti", color = color)
                                }
                            }
                        }
                    }
                }
            }

            // Keyed on Unit, so the effect starts once when Done first appears. showSnackbar
            // suspends until the snackbar is dismissed, so onDone runs after that plus 1500 ms.
            if (upload is UploadState.Done) {
                LaunchedEffect(Unit) {
                    snack.showSnackbar("Pengiriman sukses")
                    delay(1500)
                    onDone()
                }
            }
        }
        // Placed in the Box, not the scrolling column, so it overlays the bottom of the screen
        // wherever the content is scrolled.
        SnackbarHost(snack, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))

        // Keyed on the copied number. Copying the same account again while the value is unchanged
        // does not repeat the notice, but copying a different one does.
        copied?.let { LaunchedEffect(it) { snack.showSnackbar("Rekening disalin") } }
    }
}

/**
 * Emits the card and a trailing spacer straight into the caller's column, so the spacer separates
 * consecutive cards.
 */
@Composable
private fun BankCard(
    bank: BankAccount,
    context: Context,
    haptic: HapticFeedback,
    copied: Boolean,
    onCopy: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column {
                // Only the exact type "ewallet" gets the e-wallet label; any other value,
                // including a different spelling, is labelled as a bank.
                Text(if (bank.type == "ewallet") "E-wallet" else "Bank",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Normal)
                Text(bank.bank, fontWeight = FontWeight.SemiBold)
            }
            // The badge appears only for accounts flagged primary, and more than one card can show
            // it.
            if (bank.isPrimary) {
                Box(Modifier.background(MaterialTheme.colorScheme.primary, RoundedCornerShape(6.dp))
                    .padding(horizontal = 12.dp, vertical = 5.dp)) {
                    Text("Utama", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Column {
                Text("No. Rekening", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Normal)
                Text(bank.number, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            // Puts the number on the system clipboard under the label "rek" and gives haptic
            // feedback before telling the view model. The copied look only appears once the view
            // model's copied value comes back through the flow.
            TextButton(
                onClick = {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("rek", bank.number))
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onCopy()
                },
                modifier = Modifier.size(width = 96.dp, height = 40.dp),
                shape = RoundedCornerShape(6.dp),
                colors = if (copied) ButtonDefaults.textButtonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White,
                ) else ButtonDefaults.textButtonColors(),
            ) {
                // Icon and text switch together with the copied flag, so the check mark and
                // "Tersalin" appear only on the highlighted card.
                Icon(
                    if (copied) Icons.Filled.Check else Icons.Outlined.Upload,
                    null, Modifier.size(16.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(if (copied) "Tersalin" else "Salin", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.height(14.dp))
        Text("Atas nama", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Normal)
        Text(bank.holder, fontWeight = FontWeight.SemiBold)
    }
    // Outside the bordered column, so the gap falls between cards rather than inside one.
    Spacer(Modifier.height(8.dp))
}

/**
 * Shown in place of the send button after a successful upload, with the status the Done state
 * carries.
 */
@Composable
private fun ProofSentCard(status: String?) {
    Row(
        Modifier.fillMaxWidth()
            .border(1.dp, Color(0xFFBBF7D0), RoundedCornerShape(14.dp))
            .background(Color(0xFFF0FDF4), RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Description, null, Modifier.size(22.dp), tint = Color(0xFF16A34A))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("Bukti terkirim", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // Uses the same status wording as the status panel, so both views describe a given
            // status the same way.
            Text(StatusLabel.paymentInfo(status), color = Color(0xFF16A34A), fontSize = 12.sp)
        }
    }
}

/**
 * Sums the four fee fields, counting a null request or a null field as 0. Example: nominalPajak
 * 150000, biayaCek 10000, biayaAdmin 5000 and a null biayaKirim give 165000.
 */
private fun total(req: TaxRequest?): Int =
    (req?.nominalPajak ?: 0) + (req?.biayaCek ?: 0) + (req?.biayaAdmin ?: 0) + (req?.biayaKirim ?: 0)
