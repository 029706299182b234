/*
 * Removes one plate from the shared chips list by value, assigning a new list.
 */
package com.meltevex.user.ui.screens

import androidx.compose.runtime.MutableState

internal class RemoveChipAction(
    private val chips: MutableState<List<String>>,
    private val plat: String,
) : () -> Unit {

    override fun invoke() {
        chips.value = chips.value - plat
    }
}
