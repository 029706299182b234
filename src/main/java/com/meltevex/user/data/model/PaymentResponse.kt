/*
 * Wraps one payment under a payment key for serialization.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentResponse(
    val payment: Payment
)
