/*
 * Renders the list row for an index by looking up its request, wrapping the click callback, and
 * drawing the card followed by a 6dp gap.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltevex.user.data.model.TaxRequest

class RequestItemContent(
    val items: List<TaxRequest>,
    val onRequestItem: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val req = items[index]
        // Keyed on both the callback and the request, so the same handler is reused across
        // recompositions until either one changes.
        val itemOnRequestItem = remember(onRequestItem, req) { RequestItemClick(onRequestItem, req) }
        RequestCard(req, itemOnRequestItem)
        Spacer(Modifier.height(6.dp))
    }
}
