package com.cyravex.screening.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of the form's LazyColumn: heading, caregiver/region fields, communication fields.
private class FormScreenLazyContent(
    private val caregiverNameFocus: FocusRequester,
    private val caregiverContactFocus: FocusRequester,
    private val showSubRegion: Boolean,
    private val patientNameState: androidx.compose.runtime.MutableState<String>,
    private val caregiverNameState: androidx.compose.runtime.MutableState<String>,
    private val caregiverContactTfvState: androidx.compose.runtime.MutableState<TextFieldValue>,
    private val currentRegionName: String,
    private val regionExpandedState: androidx.compose.runtime.MutableState<Boolean>,
    private val regionNames: List<String>,
    private val selectedRegionIndexState: androidx.compose.runtime.MutableState<Int>,
    private val selectedSubRegionIndexState: androidx.compose.runtime.MutableState<Int>,
    private val subRegions: List<String>,
    private val subRegionExpandedState: androidx.compose.runtime.MutableState<Boolean>,
    private val isOtherSelected: Boolean,
    private val selectedCommIndexState: androidx.compose.runtime.MutableState<Int>,
    private val commExpandedState: androidx.compose.runtime.MutableState<Boolean>,
    private val otherCommTextState: androidx.compose.runtime.MutableState<String>
) : Function1<LazyListScope, Unit> {
    /**
     * Implementing Function1 lets an instance be passed where LazyColumn expects its LazyListScope
     * content lambda. The parameter named LazyColumn is that scope.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // Items are added in display order: heading, caregiver/region block, communication block.
        // None has a key, so each is identified by its position.
        LazyColumn.item {
            Text(
                text = "基本情報",
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Color.Black,
                modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
            )
        }
        LazyColumn.item {
            // State holders are passed rather than their values, so the callee reads and writes
            // the caller's state. showSubRegion, currentRegionName and the lists are fixed when
            // this object is built.
            FormScreenCaregiverRegionContent(caregiverNameFocus, caregiverContactFocus, showSubRegion, patientNameState, caregiverNameState, caregiverContactTfvState, currentRegionName, regionExpandedState, regionNames, selectedRegionIndexState, selectedSubRegionIndexState, subRegions, subRegionExpandedState)
        }
        // This is its own item, so it is composed and disposed apart from the caregiver block as
        // the list scrolls.
        LazyColumn.item {
            FormScreenOtherCommContent(isOtherSelected, selectedCommIndexState, commExpandedState, otherCommTextState)
        }
    }
}
