/*
 * Draws the filled close icon tinted with the colour passed in at construction, with a fixed
 * content description for accessibility services.
 */
package com.meltevex.user.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CloseIconContent(private val textColor: Color) {

    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.Close,
            contentDescription = "Hapus",
            tint = textColor
        )
    }
}
