/*
 * Renders the sign-in screen from LoginViewModel's state flow. It shows a title and a hint, then
 * either a spinner while the state is Loading or the Google button that calls login(), plus the
 * message of an Error state. A LaunchedEffect keyed on the state watches for Success, calls
 * onLoggedIn and then resets the view model, so the state moves Idle, Loading, then Success or
 * Error.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltevex.user.R

@Composable
fun LoginScreen(onLoggedIn: () -> Unit, vm: LoginViewModel = viewModel()) {
    val state by vm.state.collectAsState()

    // Success hands over to Home once, then the view model goes back to Idle.
    LaunchedEffect(state) {
        if (state is LoginState.Success) {
            onLoggedIn()
            // Without reset the flow would stay at Success, and a LoginScreen composed again with
            // this view model would navigate away at once.
            vm.reset()
        }
    }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text("Masuk untuk mengajukan cek pajak kendaraan.", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(32.dp))
        // While loading, the button is removed rather than disabled, so login() cannot be started
        // a second time from the screen.
        if (state is LoginState.Loading) {
            CircularProgressIndicator()
        } else {
            OutlinedButton(
                onClick = { vm.login() },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                content = LoginScreenSingletons.googleButtonContent,
            )
        }
        (state as? LoginState.Error)?.let {
            Spacer(Modifier.height(12.dp))
            // The error text sits below whichever of spinner or button is showing; any state other
            // than Error shows no message.
            Text(it.msg, color = Color(0xFFD64545), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Placeholder for the Google mark: one solid circle in Google blue. */
@Composable
internal fun GoogleLogo() {
    Box(Modifier.size(20.dp).background(Color(0xFF4285F4), CircleShape))
}
