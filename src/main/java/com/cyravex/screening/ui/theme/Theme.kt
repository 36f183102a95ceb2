/*
 * Defines shared colors and one fixed light Material 3 color scheme, then wraps composable content
 * in MaterialTheme using that scheme.
 */
package com.cyravex.screening.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val SuccessGreen = Color(0xFF34C759)
val WarningOrange = Color(0xFFFF9500)
val PrimaryBlue = Color(0xFF007AFF)
val BackgroundBlack = Color(0xFF000000)
val BackgroundWhite = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFF1C1C1E)
val TextSecondary = Color(0xFF8E8E93)

/**
 * Only the listed roles are set here; every other role keeps its lightColorScheme default value.
 */
private val LightColorScheme = lightColorScheme(
    primary = PrimaryBlue,
    onPrimary = Color.White,
    background = Color.White,
    onBackground = TextPrimary,
    surface = Color.White,
    onSurface = TextPrimary
)

/**
 * No dark or dynamic scheme is chosen, so content always renders with LightColorScheme whatever
 * the system setting.
 */
@Composable
fun CyravexScreeningTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
