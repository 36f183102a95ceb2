/*
 * Four Compose buttons that wrap Material3 `Button` and `OutlinedButton` with fixed styling: a
 * pill or 14dp-rounded shape, each with a solid or a transparent outlined fill. Each takes its
 * height as a plain `Int` of dp and adds it after the caller's modifier. Only the default modifier
 * fills the width, so a custom modifier must set the width itself. No state is shared between the
 * buttons.
 */
package com.cyravex.screening.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 胶囊主按钮（深色实心） */
@Composable
fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    containerColor: Color = Color(0xFF1C1C1E),
    disabledContainerColor: Color = Color(0xFFD1D1D6),
    textColor: Color = Color.White,
    height: Int = 56,
) {
    // `CircleShape` on a wide button rounds each end into a half circle, so a 56dp height gives
    // 28dp end radii. When disabled, the content is white at 70% alpha whatever `textColor` is.
    Button(
        onClick = onClick,
        modifier = modifier.height(height.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = textColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = Color.White.copy(alpha = 0.7f),
        ),
    ) {
        // No color is passed here, so the text takes the button's content color: `textColor` when
        // enabled and translucent white when disabled.
        Text(text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** 胶囊描边按钮（透明背景 + 细边） */
@Composable
fun OutlinePillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    borderColor: Color = Color(0x2E3C3C43),
    textColor: Color = Color(0xFF000000),
    height: Int = 52,
) {
    // Only the container and content colors are overridden, and the 1.5dp border uses
    // `borderColor` in every enabled state.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(height.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = textColor,
        ),
        border = androidx.compose.foundation.BorderStroke(1.5.dp, borderColor),
    ) {
        // Passing `textColor` directly makes the text keep that color even when disabled, ignoring
        // the button's disabled content color.
        Text(text, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** 圆角矩形主按钮（无阴影） */
@Composable
fun PrimaryRectButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    containerColor: Color = Color(0xFF1C1C1E),
    disabledContainerColor: Color = Color(0xFFD1D1D6),
    textColor: Color = Color.White,
    height: Int = 56,
) {
    // The positional `0.dp` sets only the resting elevation; pressed, hovered and other states
    // keep the library's defaults.
    Button(
        onClick = onClick,
        modifier = modifier.height(height.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = textColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = Color.White.copy(alpha = 0.7f),
        ),
        elevation = ButtonDefaults.buttonElevation(0.dp),
    ) {
        // Color is inherited from the button content color, as in `PillButton`, but at 16sp
        // instead of 17sp.
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** 圆角矩形描边按钮 */
@Composable
fun OutlineRectButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    borderColor: Color = Color(0x2E3C3C43),
    textColor: Color = Color(0xFF000000),
    height: Int = 52,
) {
    // This matches `OutlinePillButton` except for the 14dp corners.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(height.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = textColor,
        ),
        border = androidx.compose.foundation.BorderStroke(1.5.dp, borderColor),
    ) {
        // Uses Medium weight where the other three buttons use SemiBold, and again fixes the color
        // to `textColor` in every state.
        Text(text, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
