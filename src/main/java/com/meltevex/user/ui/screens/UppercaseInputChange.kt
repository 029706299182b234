package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

internal class UppercaseInputChange(private val input: MutableState<String>) : Function1<String, Unit> {

    /**
     * Stores every edit upper-cased, even if the keyboard ignores capitalization.
     */
    override fun invoke(p1: String) {
        input.value = p1.uppercase()
    }
}
