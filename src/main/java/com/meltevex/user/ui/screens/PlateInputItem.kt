/*
 * Builds the plate entry section: headings, a single-line outlined field bound to the shared input
 * state, and a hint line. Every edit goes through UppercaseInputChange, which writes the text back
 * in upper case. The keyboard's Done action runs KeyboardSubmit, which moves the text into the
 * shared chips list and clears the field. The chips list and the submit code read the same input
 * and chips states, so changes made here show up there on the next recomposition.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class PlateInputItem(
    private val input: MutableState<String>,
    private val vm: InputViewModel,
    private val chips: MutableState<List<String>>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text("Cek Pajak Kendaraan", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text("Masukkan nomor polisi kendaraanmu.", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(20.dp))
        Text("Nomor Polisi", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))

        OutlinedTextField(
            value = input.value,
            onValueChange = remember { UppercaseInputChange(input) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = InputScreenSingletons.platePlaceholder,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(KeyboardSubmit(vm, chips, input)),
            shape = RoundedCornerShape(10.dp)
        )

        Spacer(Modifier.height(8.dp))
        Text(
            "Contoh: KB 1475 WQ. Enter untuk tambah, × untuk hapus.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
