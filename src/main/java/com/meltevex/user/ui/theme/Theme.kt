package com.meltevex.user.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Roles not listed here keep the lightColorScheme defaults.
 */
private val LightScheme: ColorScheme = lightColorScheme(
    primary = Blue,
    onPrimary = BgLight,
    primaryContainer = BlueDark,
    secondary = WaGreen,
    onSecondary = BgLight,
    background = BgLight,
    onBackground = TextPrimary,
    surface = BgLight,
    onSurface = TextPrimary,
    surfaceVariant = BgSubtle,
    onSurfaceVariant = TextMuted,
    outline = Border
)

@Composable
fun MelteVexTheme(content: @Composable () -> Unit) {
    // Only the light scheme is used, so the system dark mode is ignored.
    // These five styles replace the Material defaults outright. Unset fields such as line height
    // fall back to plain TextStyle defaults.
    val typography = MaterialTheme.typography.copy(
        titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
        titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold),
        bodyLarge = TextStyle(fontSize = 15.sp),
        bodyMedium = TextStyle(color = TextMuted, fontSize = 14.sp),
        labelLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    )
    MaterialTheme(colorScheme = LightScheme, typography = typography, content = content)
}
