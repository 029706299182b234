/*
 * Collects the chips plus any pending field text and drops blank entries. It then either sets an
 * error message or clears the error and hands the list to the view model.
 */
package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

internal class SubmitAction(
    private val chips: MutableState<List<String>>,
    private val vm: InputViewModel,
    private val input: MutableState<String>,
    private val submitError: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // Text still in the field is submitted together with the chips
        val all: List<String> = if (input.value.isNotBlank()) chips.value + input.value.trim() else chips.value
        // With no chips and a blank field the list is empty, so the error is set.
        val cleaned: List<String> = all.filter { it.isNotBlank() }

        if (cleaned.isEmpty()) {
            submitError.value = "Tulis minimal 1 plat dulu"
        } else {
            submitError.value = null
            vm.submitAll(cleaned)
        }
    }
}
