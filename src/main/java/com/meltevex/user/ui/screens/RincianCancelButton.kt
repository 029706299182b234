/*
 * Renders a text button whose click runs ConfirmCancelAction, built from the view model, request
 * id, dialog state and back callback passed in.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RincianCancelButton(
    vm: RincianViewModel,
    requestId: String,
    showCancelDialog: MutableState<Boolean>,
    onBack: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // Not wrapped in remember, so each recomposition builds a new click handler.
    TextButton(onClick = ConfirmCancelAction(vm, requestId, showCancelDialog, onBack), content = content)
}
