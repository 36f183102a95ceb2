/*
 * Renders one consent entry from two shared sets of item ids, one for checked and one for
 * expanded. The card's toggles replace a whole set with a copy that has this id added or removed,
 * and a 12 dp gap follows the card.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One consent entry of the list, followed by a fixed gap. */
@Composable
internal fun LazyItemScope.ConsentItemContent(
    item: ConsentItemData,
    checkedIds: MutableState<Set<Int>>,
    expandedIds: MutableState<Set<Int>>,
) {
    // Reading the state's value here makes this item recompose whenever a new set is assigned.
    val isChecked = checkedIds.value.contains(item.id)
    val isExpanded = expandedIds.value.contains(item.id)
    // Each toggle removes the id if present, otherwise adds it; for example, checked {1, 3}
    // toggled on id 3 becomes {1}.
    ConsentItemCard(
        data = item,
        isChecked = isChecked,
        isExpanded = isExpanded,
        onToggleCheck = {
            checkedIds.value =
                if (item.id in checkedIds.value) checkedIds.value - item.id else checkedIds.value + item.id
        },
        onToggleExpand = {
            expandedIds.value =
                if (item.id in expandedIds.value) expandedIds.value - item.id else expandedIds.value + item.id
        },
    )
    // The gap belongs to the item itself, so the last entry is followed by one too.
    Spacer(
        modifier = Modifier.height(height = 12.dp)
    )
}
