/*
 * Holds one request record with identifiers, contact, status, optional amounts, payment and
 * timestamps, serialized with kotlinx.serialization.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

/**
 * Only id, platNomor, whatsapp and status are required when decoding; every other field defaults
 * to null when absent.
 */
@Serializable
data class TaxRequest(
    val id: String,
    val platNomor: String,
    val whatsapp: String,
    val status: String,
    val nominalPajak: Int? = null,
    val biayaCek: Int? = null,
    val biayaAdmin: Int? = null,
    val biayaKirim: Int? = null,
    val payment: Payment? = null,
    val createdAt: String? = null,
    val respondedAt: String? = null
)
