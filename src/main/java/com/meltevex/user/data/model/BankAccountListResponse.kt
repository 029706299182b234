/*
 * Serializable wrapper that holds bank accounts under the single accounts key.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BankAccountListResponse(
    val accounts: List<BankAccount>,
)
