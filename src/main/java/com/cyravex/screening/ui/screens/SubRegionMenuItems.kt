/*
 * Draws one dropdown entry per sub-region string; a click writes that entry's list position into
 * the caller-owned selection state and clears the caller's expanded flag, so the caller reads the
 * choice as an index into the same list.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Renders the sub-region dropdown items.
 */
@Composable
fun ColumnScope.SubRegionMenuItems(
    subRegions: List<String>,
    selectedSubRegionIndex: MutableState<Int>,
    subRegionExpanded: MutableState<Boolean>,
) {
    // An empty list draws no entries; storing the index rather than the text keeps duplicate names
    // distinguishable, e.g. picking the second of two equal names stores 1.
    subRegions.forEachIndexed { index, subRegion ->
        // Selecting an item stores its index and closes the menu.
        val onClick: () -> Unit =
            remember(index) {
                {
                    selectedSubRegionIndex.value = index
                    subRegionExpanded.value = false
                }
            }
        DropdownMenuItem(
            text = { Text(subRegion) },
            onClick = onClick,
        )
    }
}
