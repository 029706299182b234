/*
 * Opens the app inside MelteVexTheme and hands navigation to PajakNavHost, starting at Home or
 * Login depending on whether SessionStore reports a stored session.
 */
package com.meltevex.user

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.meltevex.user.data.prefs.SessionStore
import com.meltevex.user.ui.nav.PajakNavHost
import com.meltevex.user.ui.nav.Routes
import com.meltevex.user.ui.theme.MelteVexTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MelteVexTheme {
                // A stored session opens Home, otherwise Login; nothing is shown until it is read.
                val start by produceState<String?>(null) {
                    value = if (SessionStore(this@MainActivity).isLoggedIn()) Routes.HOME else Routes.LOGIN
                }
                // start stays null while produceState's coroutine reads the store, so the nav host
                // is composed only once, already holding its final start destination.
                start?.let { PajakNavHost(startDestination = it) }
            }
        }
    }
}
