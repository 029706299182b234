package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

// Confirms the cancel dialog: closes it and cancels the request, then onBack runs.
internal class ConfirmCancelAction(
    private val vm: RincianViewModel,
    private val requestId: String,
    private val showCancelDialog: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = false
        vm.cancel(requestId, onBack)
    }
}
