package com.meltevex.user.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/**
 * Starts at "login" unless the caller passes another route, such as "home" for a session that is
 * already signed in.
 */
@Composable
fun PajakNavHost(
    controller: NavHostController = rememberNavController(),
    startDestination: String = "login",
) {
    // Runs before NavHost, so it joins this composition whatever destination is shown.
    CekPembaruanSaatBuka()

    NavHost(navController = controller, startDestination = startDestination) {
        composable("login") { loginContent(controller) }
        composable("home") { homeContent(controller) }
        composable(
            route = "menunggu/{requestId}",
            arguments = listOf(
                navArgument("requestId") { menungguRequestIdArgument(this) },
            ),
        ) { menungguContent(controller) }
        composable(
            route = "rincian/{requestId}",
            arguments = listOf(
                navArgument("requestId") { rincianRequestIdArgument(this) },
            ),
        ) { rincianContent(controller) }
        composable(
            route = "pembayaran/{requestId}",
            arguments = listOf(
                navArgument("requestId") { pembayaranRequestIdArgument(this) },
            ),
        ) { pembayaranContent(controller) }
    }
}

@Composable
private fun HomeScaffold(controller: NavHostController) {
    // Tabs have their own controller; rincian still goes through the outer controller so it opens
    // over the whole scaffold, bottom bar included.
    val innerNav = rememberNavController()
    val currentEntry by innerNav.currentBackStackEntryAsState()
    // Before the inner host has an entry, fall back to its start route so the input tab is
    // selected on the first frame.
    val currentRoute = currentEntry?.destination?.route ?: "input"

    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = currentRoute == "input",
                    onClick = {
                        if (currentRoute != "input") {
                            // The guard above keeps a tap on the current tab from stacking a
                            // duplicate entry.
                            innerNav.navigate("input") {
                                // Pops back to "home" but keeps it, so switching tabs does not
                                // grow the back stack.
                                popUpTo("home") { inclusive = false }
                            }
                        }
                    },
                    icon = { inputIcon() },
                    label = { inputLabel() },
                )
                NavigationBarItem(
                    selected = currentRoute == "profile",
                    onClick = {
                        if (currentRoute != "profile") {
                            innerNav.navigate("profile") {
                                popUpTo("home") { inclusive = false }
                            }
                        }
                    },
                    icon = { profileIcon() },
                    label = { profileLabel() },
                )
            }
        },
    ) { padding ->
        NavHost(
            navController = innerNav,
            startDestination = "input",
            modifier = Modifier.padding(padding),
            builder = innerNavGraph(onOpenRincian = { reqId -> controller.navigate(Routes.rincian(reqId)) }),
        )
    }
}
