/*
 * Payment record linked to a request, carrying status, proof and shipping details.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be left out of the input when decoding.
 */
@Serializable
data class Payment(
    val id: String,
    val requestId: String,
    val status: String,
    val proofUrl: String? = null,
    val courier: String? = null,
    val trackingNo: String? = null,
    val shipNote: String? = null,
    val shipPhotoUrl: String? = null,
    val verifiedAt: String? = null
)
