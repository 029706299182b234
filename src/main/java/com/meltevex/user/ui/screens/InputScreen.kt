/*
 * Builds the plate-entry screen: the user collects plate numbers as chips, submits them through
 * InputViewModel, and sees recent tax requests grouped by status. InputScreen collects the view
 * model's state and history flows and keeps the chip list, text input and submit error in
 * remembered state. It hands these to the PlateInputItem, ChipsItem and InputFormItem builders
 * inside one LazyColumn. History is split into an in-progress section and an expired section. Each
 * request is drawn as a RequestCard with a StatusChip, and tapping a card reports the request id
 * through onRequestItem.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.meltevex.user.data.model.TaxRequest
import com.meltevex.user.ui.theme.StatusLabel

@Composable
fun InputScreen(onRequestItem: (String) -> Unit, vm: InputViewModel = viewModel()) {
    // The State object itself is kept because InputFormItem receives it, while the delegated ui
    // value below serves as the LaunchedEffect key.
    val uiState = vm.state.collectAsState()
    val ui by uiState
    val history by vm.history.collectAsState()
    // The chip list is passed to the item builders as the MutableState itself rather than its
    // value, so each builder reads the current list and any write through it recomposes this
    // screen.
    val chips = remember { mutableStateOf(listOf<String>()) }
    val input = remember { mutableStateOf("") }
    // Starts as null and is only handed to InputFormItem; this function never reads it.
    val submitError = remember { mutableStateOf<String?>(null) }

    // After a submit, clear the chips; the view model's outcome stays on screen until the next
    // submit replaces it.
    LaunchedEffect(ui) {
        // The chips are cleared only once the view model reports success, so a failed submit keeps
        // them for a retry. Every submit passes through a loading state, so each new outcome
        // restarts this effect.
        if (ui.success != null) {
            chips.value  = emptyList()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(24.dp)
    ) {
        // The builder's result is invoked with the LazyItemScope receiver of this item block.
        item { PlateInputItem(input, vm, chips)(this) }
        // The chip row is added only when there is at least one chip, so an empty list leaves no
        // blank item in the column.
        if (chips.value.isNotEmpty()) {
            item { ChipsItem(chips, vm)(this) }
        }
        item { with(InputFormItem(chips, vm, uiState, input, submitError)) { Content() } }
        // PENDING and RESPONDED go to the in-progress section, and EXPIRED and CANCELLED go to the
        // expired section; a request with any other status appears in neither list.
        val pending = history.filter { it.status == "PENDING" || it.status == "RESPONDED" }
        val closed = history.filter { it.status == "EXPIRED" || it.status == "CANCELLED" }
        if (pending.isNotEmpty()) {
            item {
                Text(
                    "Sedang Diproses",
                    fontSize     = 14.sp,
                    fontWeight   = FontWeight.SemiBold,
                    color        = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Each section shows at most the first 10 matches in history order, so 15 pending
            // requests display the first 10.
            items(pending.take(10)) { r -> RequestCard(r) { onRequestItem(r.id) } }
        }
        if (closed.isNotEmpty()) {
            item {
                Text(
                    "Hangus",
                    fontSize    = 14.sp,
                    fontWeight  = FontWeight.SemiBold,
                    color       = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                )
            }
            items(closed.take(10)) { r -> RequestCard(r) { onRequestItem(r.id) } }
        }
    }
}

@Composable
fun ChipCard(plat: String, valid: Boolean, onRemove: () -> Unit) {
    // Valid chips use theme colors, while invalid ones use fixed red tones that the warning icon
    // below shares.
    val bg      = if (valid) MaterialTheme.colorScheme.primaryContainer else Color(0xFFFFE0E0)
    val fg      = if (valid) MaterialTheme.colorScheme.primary else Color(0xFFD64545)
    Card(
        modifier = Modifier.wrapContentSize(),
        shape    = RoundedCornerShape(999.dp),   // fully pill
        colors   = CardDefaults.cardColors(containerColor = bg)
    ) {
        Row(
            modifier          = Modifier.padding(start = 14.dp, end = 6.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only invalid chips get the warning icon and its small spacer before the text.
            if (!valid) {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = "Invalid",
                    tint               = Color(0xFFD64545),
                    modifier           = Modifier.size(14.dp)
                )
                Spacer(Modifier.width(2.dp))
            }
            Text(
                plat,
                color      = fg,
                fontSize   = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(6.dp))
            // Removal is left entirely to the caller's onRemove.
            IconButton(onClick = onRemove) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "Hapus",
                    tint               = fg,
                    modifier           = Modifier.size(14.dp)
                )
            }
        }
    }
}

@Composable
fun RequestCard(req: TaxRequest, onOpen: () -> Unit) {
    // Sums the four fee fields, skipping nulls. For example, 200000 tax, a null check fee, 5000
    // admin and 10000 shipping give 215000. If all four are null, the total is 0.
    val total = listOfNotNull(req.nominalPajak, req.biayaCek, req.biayaAdmin, req.biayaKirim).sum()
    // Uses the same statuses as the expired section; closed cards are drawn at 60% opacity with a
    // grey border.
    val isClosed = req.status == "EXPIRED" || req.status == "CANCELLED"
    Card(
        onClick  = onOpen,
        modifier = Modifier.fillMaxWidth().then(if (isClosed) Modifier.alpha(0.6f) else Modifier),
        shape    = RoundedCornerShape(12.dp),
        colors   = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border   = BorderStroke(1.dp, if (isClosed) Color(0xFFCCCCCC) else MaterialTheme.colorScheme.outline)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Column {
                Text(req.platNomor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                StatusChip(req.status, total, req.payment?.status)
                // The amount is hidden when the total is 0, such as when no fees are set yet, and
                // on closed requests.
                if (total > 0 && !isClosed) {
                    Text(rupiah(total), fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 4.dp))
                }
            }
            // Action buttons appear only on RESPONDED requests. If the payment status is one of
            // the five listed, an outlined "Sudah Lunas" button is shown. Otherwise, including
            // when payment is null, a filled "Lihat & Bayar" button is shown. Both open the same
            // request as tapping the card.
            if (req.status == "RESPONDED") {
                if (req.payment?.status in listOf("WAITING_VERIFY", "PAID", "STRUK_SENT", "SHIPPED", "DELIVERED")) {
                    OutlinedButton(onClick = onOpen, modifier = Modifier.height(34.dp),
                        shape = RoundedCornerShape(8.dp)) {
                        Text("Sudah Lunas", fontSize = 12.sp)
                    }
                } else {
                    Button(onClick = onOpen, modifier = Modifier.height(34.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                        Text("Lihat & Bayar", fontSize = 12.sp, color = MaterialTheme.colorScheme.onPrimary)
                    }
                }
            }
        }
    }
}

@Composable
private fun StatusChip(status: String, total: Int, payStatus: String? = null) {
    // StatusLabel.of yields the label paired with a background and foreground color pair, so the
    // payment status can change how a request's status is labeled.
    val (label, colors) = StatusLabel.of(status, payStatus)
    val (bg, fg) = colors
    Row(
        modifier = Modifier.background(bg, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, fontSize = 11.sp, color = fg, fontWeight = FontWeight.Medium)
    }
}
