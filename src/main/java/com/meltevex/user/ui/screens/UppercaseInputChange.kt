/*
 * Field change handler that stores every edit upper-cased in the shared input state.
 */
package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

internal class UppercaseInputChange(private val input: MutableState<String>) : (String) -> Unit {

    override fun invoke(text: String) {
        input.value = text.uppercase()
    }
}
