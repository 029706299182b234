/*
 * Holds a single RowScope button label, built once when the object initializes so every use shares
 * one lambda instance.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KartuPembaruanSingletons {
    internal val installLabel: @Composable RowScope.() -> Unit = { Text("Unduh & pasang", fontWeight = FontWeight.SemiBold) }
}
