package com.meltevex.user.ui.screens

/**
 * Each update builds a fresh instance, so fields from a previous outcome never linger.
 */
data class InputState(
    val loading: Boolean = false,
    val success: String? = null,
    val error: String? = null,          // blocking error (empty input / invalid format / not logged in)
    val errors: List<String> = emptyList(),     // per-plat generic failure
    val rateLimited: Boolean = false,
    val duplicates: List<String> = emptyList(), // plats rejected as duplicates
    val waRequired: Boolean = false,
)
