/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package com.meltevex.user.ui.screens

private object NoopAction : () -> Unit {
    override fun invoke() {}
}
