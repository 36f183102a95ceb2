/*
 * Renders a horizontal progress indicator with one equal-width column per step, each a thin bar
 * with its label underneath. Bar fill and label emphasis are derived from currentStep alone.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Progress bar of [totalSteps] segments; steps up to [currentStep] (1-based) are filled. */
@Composable
internal fun StepBar(totalSteps: Int, currentStep: Int, labels: List<String>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Steps are 1-based. With totalSteps 4 and currentStep 2, bars 1 and 2 are blue and only
        // label 2 is emphasized. currentStep 0 fills no bar, and a value above totalSteps fills
        // every bar while emphasizing none.
        for (step in 1..totalSteps) {
            Column(Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(CircleShape)
                        .background(if (step <= currentStep) BlueAccent else Color(0xFFE5E5EA))
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = labels.getOrElse(step - 1) { "" },
                    color = if (step == currentStep) LabelColor else SecondaryLabel,
                    fontSize = 12.sp,
                    fontWeight = if (step == currentStep) FontWeight.SemiBold else FontWeight.Normal
                )
            }
        }
    }
}
