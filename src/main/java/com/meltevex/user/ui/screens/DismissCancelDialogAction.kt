/*
 * A function object that writes false to the shared dialog-visibility state, so composables
 * reading it hide the dialog.
 */
package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

// Closes the cancel confirmation dialog.
internal class DismissCancelDialogAction(
    private val showCancelDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = false
    }
}
