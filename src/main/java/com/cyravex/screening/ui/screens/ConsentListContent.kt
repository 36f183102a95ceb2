package com.cyravex.screening.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

/** Content of the consent LazyColumn: header, select-all row, the consent items and footer. */
internal class ConsentListContent(
    private val allChecked: Boolean,
    private val checkedIds: MutableState<Set<Int>>,
    private val expandedIds: MutableState<Set<Int>>,
) : (LazyListScope) -> Unit {

    /**
     * Call order sets display order; with empty consentItems only header, select-all and footer
     * appear.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            ConsentHeader()
        }
        lazyColumn.item {
            ConsentSelectAll(
                allChecked = this@ConsentListContent.allChecked,
                checkedIds = this@ConsentListContent.checkedIds,
            )
        }
        // Every entry shares the same state objects, so one toggle is seen by select-all and all
        // other entries.
        lazyColumn.items(consentItems) { item ->
            ConsentItemContent(
                item = item,
                checkedIds = this@ConsentListContent.checkedIds,
                expandedIds = this@ConsentListContent.expandedIds,
            )
        }
        lazyColumn.item {
            ConsentFooter()
        }
    }
}
