/*
 * Waiting screen for one tax request, showing its plate number and a spinner with a hint while the
 * status is PENDING, any error, and a cancel button. It loads the request once per id and has
 * MenungguViewModel poll only while the screen is composed. It watches the view model's responded
 * and cancelled flags and calls the matching navigation callback, so leaving the screen is driven
 * by those flags and not by the button directly.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun MenungguScreen(
    requestId: String,
    onResponded: () -> Unit,
    onCancelled: () -> Unit,
    vm: MenungguViewModel = viewModel(),
) {
    val req by vm.req.collectAsState()
    val error by vm.error.collectAsState()
    val responded by vm.responded.collectAsState()
    val cancelled by vm.cancelled.collectAsState()

    // Keyed on requestId, so only a different id loads again; recompositions with the same id do
    // not.
    LaunchedEffect(requestId) { vm.load(requestId) }
    // Polls only while the screen is shown.
    DisposableEffect(requestId) {
        vm.startPolling(requestId)
        onDispose { vm.stopPolling() }
    }
    // Keyed on both flags; if both are true, responded wins and the answered request moves on
    // rather than going back.
    LaunchedEffect(responded, cancelled) {
        if (responded) onResponded() else if (cancelled) onCancelled()
    }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An em dash shows until the first load fills req.
        Text(req?.platNomor ?: "—", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))
        // Any other status, or no request yet, hides the spinner and hint, while the cancel button
        // stays visible in every state.
        if (req?.status == "PENDING") {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text(
                "Menunggu admin menghitung pajak dan biaya…",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        error?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFD64545), style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(32.dp))
        // The button only calls vm.cancel; the screen is left through the cancelled flag and the
        // effect above.
        OutlinedButton(
            onClick = { vm.cancel(requestId) },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFD64545)),
            content = MenungguScreenSingletons.cancelLabel,
        )
    }
}
