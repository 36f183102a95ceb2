/*
 * Provides the building blocks for a grouped card: a section heading, a rounded card that stacks
 * the caller's rows, and an inset divider for use between those rows. The card adds no spacing of
 * its own, so each row supplies its own padding, and the caller must insert the dividers.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Small grey heading above a card. */
@Composable
internal fun SectionTitle(title: String) {
    Text(
        title,
        color = SecondaryLabel,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 4.dp)
    )
}

/** Rounded white card whose rows are stacked and split by [CardDivider]. */
@Composable
internal fun IntegratedCard(content: @Composable ColumnScope.() -> Unit) {
    // Shadow comes before clip, so the 1 dp elevation is drawn outside the clipped 12 dp corners.
    // With clip first, the clip would cut the shadow off.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 1.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(CardBackground),
        content = content
    )
}

/** Divider between card rows, starting where the row text starts (16 + 36 + 14 dp). */
@Composable
internal fun CardDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(start = 66.dp),
        thickness = 0.5.dp,
        color = SeparatorColor
    )
}
