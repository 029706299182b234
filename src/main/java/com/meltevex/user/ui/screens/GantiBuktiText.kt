/*
 * Renders the fixed label "Ganti Bukti" as semibold text in the caller's color, callable only
 * inside a Row scope.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.GantiBuktiText(infoColor: Color) {
    Text("Ganti Bukti", color = infoColor, fontWeight = FontWeight.SemiBold)
}
