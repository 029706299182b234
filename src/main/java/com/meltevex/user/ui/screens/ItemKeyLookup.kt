package com.meltevex.user.ui.screens

import com.meltevex.user.data.model.TaxRequest

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    val key: (TaxRequest) -> Any,
    val items: List<TaxRequest>,
) : (Int) -> Any {
    /**
     * The index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
