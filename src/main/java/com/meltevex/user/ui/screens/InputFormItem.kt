/*
 * Renders the bottom of a plate-input form inside a lazy list: a submit button, a stack of red
 * warnings, and a centred response-time hint. The caller shares mutable holders for the chip list,
 * the raw input text and a submit error, plus read-only screen state. Clicking the button builds a
 * SubmitAction from those holders and runs it at once. The button is enabled only when nothing is
 * loading and every chip passes the view model's plate check.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class InputFormItem(
    val chips: MutableState<List<String>>,
    val vm: InputViewModel,
    val state: State<InputState>,
    val input: MutableState<String>,
    val submitError: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Spacer(Modifier.height(16.dp))
        // This list is recomputed on every recomposition. An empty chip list has no invalid
        // entries, so the button can still be enabled with no chips.
        val invalidPlats = chips.value.filter { !vm.isValidPlat(it) }
        Button(
            onClick = { SubmitAction(chips, vm, input, submitError)() },
            enabled = !state.value.loading && invalidPlats.isEmpty(),
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) {
            // SubmitButtonLabel is built from the chips and state, then applied to the button's
            // row scope.
            SubmitButtonLabel(chips, state)(this)
        }

        // Each warning below is checked on its own, so several can stack, each preceded by a 10dp
        // gap.
        if (invalidPlats.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                "${invalidPlats.joinToString()} tidak valid. Maksimal 4 digit angka, 1-3 huruf. Contoh: KB 1234 AB".trimIndent(),
                color = Color(0xFFD64545),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (state.value.rateLimited) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Batas harian tercapai (50 request). Coba besok.",
                color = Color(0xFFD64545),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (state.value.duplicates.isNotEmpty()) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Plat sudah diproses: ${state.value.duplicates.joinToString()}. Cek di Beranda.",
                color = Color(0xFFD64545),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (state.value.waRequired) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Lengkapi data profil (No. WhatsApp) dulu sebelum input plat.",
                color = Color(0xFFD64545),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        state.value.error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFD64545), style = MaterialTheme.typography.bodyMedium)
        }
        // This is shown after the view model's error, so both can appear at once.
        submitError.value?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFD64545), style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(14.dp))
        Text(
            "Estimasi respon admin \u00b15 menit per plat.",
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
