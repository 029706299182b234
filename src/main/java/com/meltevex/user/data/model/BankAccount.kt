/*
 * Serializable bank account record; missing type, active, isPrimary or order fields decode to
 * their defaults.
 */
package com.meltevex.user.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BankAccount(
    val id: String,
    val bank: String,
    val number: String,
    val holder: String,
    val type: String = "bank",
    val active: Boolean = true,
    val isPrimary: Boolean = false,
    val order: Int = 0,
)
