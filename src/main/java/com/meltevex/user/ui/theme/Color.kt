/*
 * Defines the app's fixed ARGB colors: brand, background, text and border shades, plus paired
 * background and text tints for status tags, which the light theme and the status labels use.
 */
package com.meltevex.user.ui.theme

import androidx.compose.ui.graphics.Color

val Blue = Color(0xFF0A7CFF)
val BlueDark = Color(0xFF0A54C7)
val WaGreen = Color(0xFF25D366)
val BgLight = Color(0xFFFFFFFF)
val BgSubtle = Color(0xFFF4F5F7)
val TextPrimary = Color(0xFF1A1A1A)
val TextMuted = Color(0xFF8A8F96)
val Border = Color(0xFFE3E6EA)
val SurfaceMuted = Color(0xFFF0F1F3)

/**
 * Each line pairs a tag background with its text color, which StatusLabel.of returns together.
 */
val TagYellowBg = Color(0xFFFFF4D6); val TagYellowFg = Color(0xFF9A6B00)
val TagBlueBg = Color(0xFFE3F0FF); val TagBlueFg = Color(0xFF0A55C7)
val TagGreenBg = Color(0xFFE3F7EC); val TagGreenFg = Color(0xFF1A7F43)
