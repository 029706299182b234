/*
 * Shows the cancel confirmation question with the plate number read from the observed request
 * state.
 */
package com.meltevex.user.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.meltevex.user.data.model.TaxRequest

@Composable
internal fun RincianCancelMessage(
    req: State<TaxRequest?>
) {
    val request = req.value
    // While the request is null, string interpolation prints the word null in place of the plate.
    Text("Yakin batalkan plat ${request?.platNomor}?")
}
