/*
 * Upload progress states: idle, loading, done with a status, or failed.
 */
package com.meltevex.user.ui.screens

sealed interface UploadState {
    data object Idle : UploadState
    data object Loading : UploadState
    data class Done(val status: String) : UploadState
    data class Error(val msg: String) : UploadState
}
