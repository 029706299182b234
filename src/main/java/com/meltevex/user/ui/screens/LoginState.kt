/*
 * States a login screen moves through, ending in success or error.
 */
package com.meltevex.user.ui.screens

sealed interface LoginState {
    data object Idle : LoginState
    data object Loading : LoginState
    data class Error(val msg: String) : LoginState
    data object Success : LoginState
}
