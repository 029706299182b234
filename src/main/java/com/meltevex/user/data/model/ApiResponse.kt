/*
 * Serializable server reply whose error, ok and user fields each default to null when absent.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse(
    val error: String? = null,
    val ok: Boolean? = null,
    val user: User? = null,
)
