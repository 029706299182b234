/*
 * Builds the app's two-level Compose navigation. An outer host holds login, a home shell, and the
 * waiting, detail and payment screens for one request. The home shell runs its own inner host for
 * two bottom-bar tabs. Screens receive only callbacks, and each callback calls navigate or
 * popBackStack on the outer controller. The three request screens read their requestId from their
 * own back-stack entry through requestId().
 */
package com.meltevex.user.ui.nav

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.meltevex.user.ui.screens.InputScreen
import com.meltevex.user.ui.screens.LoginScreen
import com.meltevex.user.ui.screens.MenungguScreen
import com.meltevex.user.ui.screens.PembayaranScreen
import com.meltevex.user.ui.screens.ProfileScreen
import com.meltevex.user.ui.screens.RincianScreen

@Composable
fun PajakNavHost(
    controller: NavHostController = rememberNavController(),
    startDestination: String = Routes.LOGIN,
) {
    CekPembaruanSaatBuka()

    // The start destination defaults to LOGIN, but a caller may pass another route, such as HOME.
    NavHost(navController = controller, startDestination = startDestination) {
        composable(Routes.LOGIN) { loginContent(controller) }
        composable(Routes.HOME) { homeContent(controller) }
        // The argument name "requestId" declared here must match the key that requestId() reads
        // back, or the screen receives an empty string.
        composable(
            route = Routes.MENUNGGU,
            arguments = listOf(
                navArgument("requestId") { menungguRequestIdArgument(this) },
            ),
        ) { menungguContent(controller) }
        composable(
            route = Routes.RINCIAN,
            arguments = listOf(
                navArgument("requestId") { rincianRequestIdArgument(this) },
            ),
        ) { rincianContent(controller) }
        composable(
            route = Routes.PEMBAYARAN,
            arguments = listOf(
                navArgument("requestId") { pembayaranRequestIdArgument(this) },
            ),
        ) { pembayaranContent(controller) }
    }
}

@Composable
private fun HomeScaffold(controller: NavHostController) {
    // This controller is remembered inside HomeScaffold, so the tab stack is kept apart from the
    // outer controller and lasts only as long as HOME is composed.
    val innerNav = rememberNavController()
    val currentEntry by innerNav.currentBackStackEntryAsState()
    // Before the inner host has an entry, currentEntry is null, so the fallback keeps the first
    // tab selected, which matches the inner start destination.
    val currentRoute = currentEntry?.destination?.route ?: Routes.INPUT

    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = currentRoute == Routes.INPUT,
                    onClick = {
                        if (currentRoute != Routes.INPUT) {
                            innerNav.navigate(Routes.INPUT) {
                                // Pops back to the tabs' own graph but keeps it, so switching
                                // tabs does not grow the back stack.
                                popUpTo(innerNav.graph.id) { inclusive = false }
                            }
                        }
                    },
                    icon = { inputIcon() },
                    label = { inputLabel() },
                )
                NavigationBarItem(
                    selected = currentRoute == Routes.PROFILE,
                    onClick = {
                        if (currentRoute != Routes.PROFILE) {
                            innerNav.navigate(Routes.PROFILE) {
                                // Same popUpTo as the INPUT tab, so the inner stack holds at most
                                // the start destination plus one tab.
                                popUpTo(innerNav.graph.id) { inclusive = false }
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
            startDestination = Routes.INPUT,
            modifier = Modifier.padding(padding),
            builder = innerNavGraph(
                onOpenRincian = { reqId -> controller.navigate(Routes.rincian(reqId)) },
                onLoggedOut = { controller.navigate(Routes.LOGIN) { popUpTo(controller.graph.id) { inclusive = true } } },
            ),
        )
    }
}

@Composable
private fun loginContent(controller: NavHostController) {
    // Removing LOGIN while pushing HOME means back from home leaves the app instead of returning
    // to the login form.
    LoginScreen(onLoggedIn = {
        controller.navigate(Routes.HOME) { popUpTo(Routes.LOGIN) { inclusive = true } }
    })
}

@Composable
private fun homeContent(controller: NavHostController) {
    HomeScaffold(controller)
}

@Composable
private fun menungguContent(controller: NavHostController) {
    // A missing argument gives an empty string rather than null, so the screen always receives a
    // String.
    val requestId = requestId()
    MenungguScreen(
        requestId = requestId,
        onResponded = {
            controller.navigate(Routes.rincian(requestId)) { popUpTo(Routes.MENUNGGU) { inclusive = true } }
        },
        onCancelled = { controller.popBackStack() },
    )
}

@Composable
private fun rincianContent(controller: NavHostController) {
    val requestId = requestId()
    RincianScreen(
        requestId = requestId,
        onBayar = { controller.navigate(Routes.pembayaran(requestId)) },
        onBack = { controller.popBackStack() },
    )
}

@Composable
private fun pembayaranContent(controller: NavHostController) {
    // Finishing and going back both pop only this entry, so the user always lands on the detail
    // screen under it.
    PembayaranScreen(
        requestId = requestId(),
        onDone = { controller.popBackStack() },
        onBack = { controller.popBackStack() },
    )
}

// Inside a destination the view-model owner is that destination's own back-stack entry.
@Composable
private fun requestId(): String =
    (LocalViewModelStoreOwner.current as NavBackStackEntry).arguments?.getString("requestId").orEmpty()

/**
 * Each argument is typed as a string, which matches the getString call in requestId().
 */
private fun menungguRequestIdArgument(arg: NavArgumentBuilder) { arg.type = NavType.StringType }
private fun rincianRequestIdArgument(arg: NavArgumentBuilder) { arg.type = NavType.StringType }
private fun pembayaranRequestIdArgument(arg: NavArgumentBuilder) { arg.type = NavType.StringType }

@Composable
private fun inputIcon() = Icon(Icons.Filled.Home, contentDescription = null)

@Composable
private fun inputLabel() = Text("Beranda")

@Composable
private fun profileIcon() = Icon(Icons.Filled.Person, contentDescription = null)

@Composable
private fun profileLabel() = Text("Profil")

/**
 * Returns a builder lambda that captures the callbacks, so inner tab screens reach outer
 * navigation only through them.
 */
private fun innerNavGraph(
    onOpenRincian: (String) -> Unit,
    onLoggedOut: () -> Unit,
): NavGraphBuilder.() -> Unit = {
    composable(Routes.INPUT) { InputScreen(onRequestItem = onOpenRincian) }
    composable(Routes.PROFILE) { ProfileScreen(onLoggedOut = onLoggedOut) }
}
