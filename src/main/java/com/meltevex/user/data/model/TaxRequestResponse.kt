/*
 * Serializable wrapper that carries a single TaxRequest under a "request" field.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TaxRequestResponse(
    val request: TaxRequest,
)
