/*
 * Holds profile form fields plus loading, saved and error flags, defaulting to empty.
 */
package com.meltevex.user.ui.screens

data class ProfileState(
    val email: String = "",
    val name: String = "",
    val address: String = "",
    val whatsapp: String = "",
    val loading: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null
)
