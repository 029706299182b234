/*
 * Serializable model where platNomor is required and whatsapp may be left out, defaulting to null.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTaxRequest(
    val platNomor: String,
    val whatsapp: String? = null
)
