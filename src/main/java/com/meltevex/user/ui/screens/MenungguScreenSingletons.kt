/*
 * Holds one RowScope cancel-button label as a shared lambda, built once when the object
 * initializes and reused by every caller.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MenungguScreenSingletons {
    internal val cancelLabel: @Composable RowScope.() -> Unit = { Text("Batalkan", fontWeight = FontWeight.SemiBold) }
}
