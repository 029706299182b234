package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

/**
 * id, email and role are always present; the profile fields stay null until the user fills them.
 */
@Serializable
data class User(
    val id: String,
    val email: String,
    val role: String,
    val name: String? = null,
    val whatsapp: String? = null,
    val address: String? = null,
)
