/*
 * Renders a text button that hides the cancel dialog by running DismissCancelDialogAction on the
 * given state.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RincianDismissButton(
    showCancelDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // remember has no keys, so one action is kept across recompositions and a different state
    // object passed later is not picked up.
    val f = remember { DismissCancelDialogAction(showCancelDialog) }
    TextButton(onClick = f, content = content)
}
