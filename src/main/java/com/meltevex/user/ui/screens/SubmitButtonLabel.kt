/*
 * Shows a sending label while the input state reports loading, otherwise a label with the current
 * chip count. The count leaves out any text still in the field.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

internal class SubmitButtonLabel(
    private val chips: MutableState<List<String>>,
    private val state: State<InputState>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (state.value.loading) "Mengirim..." else "Kirim Semua (${chips.value.size})",
            fontWeight = FontWeight.SemiBold
        )
    }
}
