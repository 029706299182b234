/*
 * Adapts a per-item callback into a no-argument click handler that passes the request's id.
 */
package com.meltevex.user.ui.screens

import com.meltevex.user.data.model.TaxRequest

internal class RequestItemClick(
    val onRequestItem: (String) -> Unit,
    val req: TaxRequest,
) : () -> Unit {
    override fun invoke() {
        onRequestItem(req.id)
    }
}
