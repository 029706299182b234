/*
 * Serializable wrapper that holds a list of TaxRequest items under a "requests" field.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxRequestListResponse(
    val requests: List<TaxRequest>,
)
