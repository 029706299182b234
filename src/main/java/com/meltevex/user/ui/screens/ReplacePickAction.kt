/*
 * Callback that sets the replace flag and clears the picked Uri, writing both into caller-owned
 * Compose state.
 */
package com.meltevex.user.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

private class ReplacePickAction(
    private val wantsReplace: MutableState<Boolean>,
    private val pickedUri: MutableState<Uri?>,
) : () -> Unit {
    override fun invoke() {
        wantsReplace.value = true
        pickedUri.value = null
    }
}
