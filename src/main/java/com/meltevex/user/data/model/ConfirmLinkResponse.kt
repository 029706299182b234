/*
 * Serializable model pairing a url with a total that is stored as text rather than a number.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmLinkResponse(
    val url: String,
    val total: String
)
