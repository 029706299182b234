/*
 * Serializable reply requiring a token and a User; with no defaults, decoding fails if either is
 * missing.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: User,
)
