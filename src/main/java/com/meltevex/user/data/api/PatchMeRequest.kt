/*
 * Optional profile fields for PATCH api/me, each defaulting to null.
 */
package com.meltevex.user.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PatchMeRequest(
    val name: String? = null,
    val whatsapp: String? = null,
    val address: String? = null,
    val fcmToken: String? = null,
)
