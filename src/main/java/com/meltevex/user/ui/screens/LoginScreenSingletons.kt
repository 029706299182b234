/*
 * Supplies the content of a Google sign-in button as one shared RowScope lambda, built once when
 * the object initializes.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object LoginScreenSingletons {
    /**
     * The 10dp spacer separates GoogleLogo from the label text within the row.
     */
    internal val googleButtonContent: @Composable RowScope.() -> Unit = {
        GoogleLogo()
        Spacer(Modifier.width(10.dp))
        Text("Lanjutkan dengan Google", fontWeight = FontWeight.Medium)
    }
}
