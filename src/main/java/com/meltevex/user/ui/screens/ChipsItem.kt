/*
 * Renders the shared chip list as a column of cards, one per entry, each marked valid or not by
 * the view model and given its own remove callback, with fixed spacing above the list and after
 * each card.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChipsItem(
    private val chips: MutableState<List<String>>,
    private val vm: InputViewModel,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))

        chips.value.forEach {
            val valid = vm.isValidPlat(it)

            // Keyed on the chip text, so the callback at this position is rebuilt only when the
            // text shown there changes.
            val onRemove = remember(it) { RemoveChipAction(chips, it) }

            ChipCard(plat = it, valid = valid, onRemove = onRemove)

            Spacer(Modifier.height(6.dp))
        }
    }
}
