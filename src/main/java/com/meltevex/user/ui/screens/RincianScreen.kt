/*
 * Renders a tax request's detail view: a status badge, the plate number, the total bill, four cost
 * rows, and actions that depend on the request and payment status. Data flows one way: the screen
 * asks the view model to load the request for requestId, then redraws from its req and error state
 * flows whenever they emit. The request status and the payment status together decide which of the
 * main button, shipment panel, upload button and cancel button appear and what they do. The
 * helpers total and rupiah turn the nullable cost fields into the amounts shown.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.ui.components.KartuStruk
import com.meltevex.user.ui.theme.StatusLabel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Defined at file level so each RincianRow shares one style object instead of building it on every
 * recomposition.
 */
private val rowLabelStyle = TextStyle(fontSize = 16.sp, color = Color(0xFF333333))
/**
 * Same size and colour as the label, only heavier, so the amount stands out on the same line.
 */
private val rowValueStyle = rowLabelStyle.copy(fontWeight = FontWeight.Medium)

@Composable
fun RincianScreen(
    requestId: String,
    onBayar: () -> Unit,
    onBack: () -> Unit,
    vm: RincianViewModel = viewModel(),
) {
    // Null until the view model publishes a loaded request, so every read below goes through safe
    // calls and placeholders.
    val req by vm.req.collectAsState()
    val context = LocalContext.current
    val error by vm.error.collectAsState()

    // Keyed on requestId, so load runs on first composition and again only if a different id is
    // passed in. A recomposition with the same id does not reload.
    LaunchedEffect(requestId) { vm.load(requestId) }

    // Scrolling is applied before padding, so the 16dp padding sits inside the scrollable content
    // and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F8F8))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                // Both statuses may be null while loading. The second part of the result is itself
                // destructured below into the badge background and text colours.
                val (label, badgeColors) = StatusLabel.of(req?.status, req?.payment?.status)
                val (bg, text) = badgeColors
                Box(
                    modifier = Modifier
                        .background(bg, RoundedCornerShape(999.dp))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Text(label, color = text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(16.dp))
                // The dash placeholder shows until the request has loaded or when it has no plate
                // number.
                Text(req?.platNomor ?: "—", color = Color(0xFF333333), fontSize = 24.sp, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(8.dp))
                Text(
                    "TOTAL TAGIHAN",
                    color = Color(0xFF666666),
                    style = MaterialTheme.typography.labelMedium,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(4.dp))
                // Missing fee fields count as zero here. For example, 200000 + 50000 + 10000 +
                // 25000 is shown as "Rp 285.000", and a null request shows "Rp 0".
                Text(
                    rupiah(total(req)),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )

                Spacer(Modifier.height(24.dp))
                Text("Rincian", color = Color(0xFF333333), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(12.dp))
                // The first row has no divider above it, so the list starts flush under the
                // heading.
                RincianRow("Pajak kendaraan", req?.nominalPajak, borderTop = false)
                RincianRow("Biaya cek", req?.biayaCek)
                RincianRow("Biaya admin", req?.biayaAdmin)
                RincianRow("Biaya kirim", req?.biayaKirim)

                Spacer(Modifier.height(32.dp))
                val status = req?.status
                val paymentStatus = req?.payment?.status
                // Paying is allowed only once the request is RESPONDED and the payment is absent
                // or still waiting for upload or verification. For example, RESPONDED with a null
                // payment gives true, and RESPONDED with SHIPPED gives false.
                val canPay = status == "RESPONDED" &&
                    (paymentStatus == null || paymentStatus == "WAITING_UPLOAD" || paymentStatus == "WAITING_VERIFY")
                val btnLabel = StatusLabel.buttonLabel(paymentStatus)
                // The button is enabled either to pay or to confirm delivery. canPay never holds
                // when the payment is SHIPPED, so the two click branches below cannot both apply.
                val canAct = canPay || paymentStatus == "SHIPPED"

                Button(
                    onClick = {
                        if (canPay) onBayar()
                        else if (paymentStatus == "SHIPPED") vm.confirmDelivered(requestId)
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    enabled = canAct,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
                ) {
                    Text(btnLabel, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    StatusLabel.hint(paymentStatus),
                    color = Color(0xFF666666),
                    style = MaterialTheme.typography.bodyMedium,
                    fontSize = 13.sp,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                )

                // Paket dikirim
                val pay = req?.payment
                // The shipment panel appears only after the payment reaches SHIPPED or DELIVERED.
                // The courier and tracking lines are each left out when their value is null.
                if (pay != null && (pay.status == "SHIPPED" || pay.status == "DELIVERED")) {
                    Spacer(Modifier.height(20.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF6F8FA),
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            Text("Paket dikirim", color = Color(0xFF333333), fontWeight = FontWeight.SemiBold)
                            if (pay.courier != null) Text("Kurir: ${pay.courier}", color = Color(0xFF333333), style = MaterialTheme.typography.bodyMedium)
                            if (pay.trackingNo != null) Text("No. resi: ${pay.trackingNo}", color = Color(0xFF333333), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }

                KartuStruk(req)

                // This differs from canPay: it also shows for PENDING requests, and it hides once
                // the payment is WAITING_VERIFY.
                val showUpload = status == "PENDING" ||
                    (status == "RESPONDED" && (paymentStatus == null || paymentStatus == "WAITING_UPLOAD"))
                if (showUpload) {
                    Spacer(Modifier.height(20.dp))
                    // Remembered inside the if block, so this flag is dropped when the upload
                    // section leaves the composition, and the dialog starts closed whenever the
                    // section reappears.
                    var showAlert by remember { mutableStateOf(false) }
                    OutlinedButton(
                        onClick = { showAlert = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFD64545)),
                        border = BorderStroke(1.dp, Color(0xFFD64545)),
                    ) {
                        Icon(Icons.Default.CloudUpload, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Upload bukti bayar", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    }
                    if (showAlert) {
                        // Confirming closes the dialog first, then passes requestId and onBack to
                        // vm.devFakePayment.
                        AlertDialog(
                            onDismissRequest = { showAlert = false },
                            title = { Text("Upload bukti bayar") },
                            text = {
                                Text(
                                    "Untuk mengaktifkan upload bayar, pakai flow admin web/mobile saat ini dulu (sampai integrasi gateway diaktifkan).\n\nCatatan: aplikasi user tidak bisa bayar dengan mengubah status di database.",
                                )
                            },
                            confirmButton = {
                                TextButton(onClick = {
                                    showAlert = false
                                    vm.devFakePayment(requestId, onBack)
                                }) { Text("Buka Riwayat") }
                            },
                            dismissButton = {
                                TextButton(onClick = { showAlert = false }) { Text("Tutup") }
                            },
                        )
                    }
                }

                // A request the admin has not answered yet can still be cancelled, after a confirmation.
                if (status == "PENDING") {
                    Spacer(Modifier.height(12.dp))
                    // The holder itself is kept rather than a delegated value, because the dismiss
                    // action and both dialog buttons receive this same state object to open or
                    // close the dialog.
                    val showCancelDialog = remember { mutableStateOf(false) }
                    TextButton(onClick = { showCancelDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("Batalkan permintaan", color = Color(0xFFD64545))
                    }
                    if (showCancelDialog.value) {
                        // The dialog's message is given the collected state of vm.req, and the
                        // confirm button receives the view model, requestId, the dialog state and
                        // onBack.
                        AlertDialog(
                            onDismissRequest = DismissCancelDialogAction(showCancelDialog),
                            title = { Text("Batalkan permintaan") },
                            text = { RincianCancelMessage(vm.req.collectAsState()) },
                            confirmButton = {
                                RincianCancelButton(vm, requestId, showCancelDialog, onBack) { Text("Ya, batalkan") }
                            },
                            dismissButton = { RincianDismissButton(showCancelDialog) { Text("Tidak") } },
                        )
                    }
                }

                // The error from the view model appears below every action. A null error adds
                // nothing to the layout.
                error?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(it, color = Color(0xFFD64545), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * Draws one labelled cost line. Every row except one built with borderTop false gets a 1dp grey
 * divider, with 12dp of space on each side.
 */
@Composable
private fun RincianRow(label: String, value: Int?, borderTop: Boolean = true) {
    Column {
        if (borderTop) {
            Spacer(Modifier.height(12.dp))
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFE0E0E0)))
            Spacer(Modifier.height(12.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = rowLabelStyle)
            // A null fee shows a dash, which keeps "not set" visibly different from a real zero
            // amount shown as "Rp 0".
            Text(if (value != null) rupiah(value) else "—", style = rowValueStyle)
        }
    }
}

/**
 * Sums the four fee fields, treating each missing field, or a missing request, as 0. This is the
 * figure shown under TOTAL TAGIHAN.
 */
private fun total(req: TaxRequest?): Int =
    (req?.nominalPajak ?: 0) + (req?.biayaCek ?: 0) + (req?.biayaAdmin ?: 0) + (req?.biayaKirim ?: 0)

fun rupiah(n: Int): String {
    // The pattern groups digits in threes and shows no decimal part. A new formatter is built on
    // every call.
    val f = DecimalFormat("#,###")
    // Indonesian locale symbols with the grouping separator forced to a dot, so 1500000 formats as
    // "1.500.000" and the function returns "Rp 1.500.000".
    f.decimalFormatSymbols = DecimalFormatSymbols(Locale("id", "ID")).apply { groupingSeparator = '.' }
    return "Rp ${f.format(n)}"
}
