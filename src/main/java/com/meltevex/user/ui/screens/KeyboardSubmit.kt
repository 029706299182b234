/*
 * Runs on the keyboard Done action and turns the trimmed field text into a chip, normalized by the
 * view model. The chip is added only if it is not already listed, and the field is then emptied.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class KeyboardSubmit(
    private val vm: InputViewModel,
    private val chips: MutableState<List<String>>,
    private val input: MutableState<String>,
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // Whitespace-only text trims to empty, so nothing is added and the field keeps its text.
        val raw = input.value.trim()

        if (raw.isNotEmpty()) {
            // Fall back to the upper-cased text when the plate cannot be normalized
            val normalized = vm.normalizePlat(raw) ?: raw.uppercase()

            if (normalized !in chips.value) {
                chips.value = chips.value + normalized
            }

            input.value = ""
        }
    }
}
