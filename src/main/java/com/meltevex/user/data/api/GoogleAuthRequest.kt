/*
 * Request body for Google sign-in, with an optional push token.
 */
package com.meltevex.user.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAuthRequest(
    val idToken: String,
    val fcmToken: String? = null,
)
