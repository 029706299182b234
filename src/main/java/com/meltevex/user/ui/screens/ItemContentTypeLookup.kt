package com.meltevex.user.ui.screens

import com.meltevex.user.data.model.TaxRequest

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    val contentType: (TaxRequest) -> Any?,
    val items: List<TaxRequest>,
) : (Int) -> Any? {
    /**
     * The index must lie in 0 until items.size, or items[index] throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
