/*
 * Renders the patient and caregiver information card as one lazy-list item: two name fields, a
 * contact field, a region picker and an optional sub-region picker. All values live in
 * MutableState objects owned by the caller; the card reads them to draw and writes them back from
 * input callbacks, so the caller sees every edit on the next recomposition. The IME Next action
 * moves focus along patient name, caregiver name, contact through the two FocusRequesters, which
 * must be attached to their fields in this same composition before requestFocus runs. Picking a
 * region resets the sub-region choice, and the caller supplies currentRegionName, subRegions and
 * showSubRegion to match the selected region.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.cyravex.screening.ui.theme.TextPrimary

// ── Item 1: Patient/Caregiver information card ─────────────────────────────────
internal class FormScreenItem(
    private val caregiverNameFocus: FocusRequester,
    private val caregiverContactFocus: FocusRequester,
    private val patientNameState: MutableState<String>,
    private val caregiverNameState: MutableState<String>,
    private val caregiverContactTfvState: MutableState<TextFieldValue>,
    private val currentRegionName: String,
    private val regionExpandedState: MutableState<Boolean>,
    private val regionNames: List<String>,
    private val selectedRegionIndexState: MutableState<Int>,
    private val selectedSubRegionIndexState: MutableState<Int>,
    private val subRegions: List<String>,
    private val subRegionExpandedState: MutableState<Boolean>,
    private val showSubRegion: Boolean
) {
    /**
     * Content — root composable for form screen item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Shadow comes before clip so the shadow is drawn outside the rounded shape rather than
        // cut off, while the clip keeps the background inside the 12.dp corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(elevation = 1.dp, shape = RoundedCornerShape(12.dp))
                .clip(RoundedCornerShape(12.dp))
                .background(CardBackground)
        ) {
            // Validity trims first, so a name of only spaces counts as empty; the patient field
            // has no focus requester because nothing moves focus back to it.
            InlineTextFieldRow(
                label = "환우 이름",
                value = patientNameState.value,
                onValueChange = { patientNameState.value = it },
                placeholder = "이름 입력",
                isValid = patientNameState.value.trim().isNotEmpty(),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = { caregiverNameFocus.requestFocus() }
                )
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                thickness = 0.5.dp,
                color = SeparatorColor
            )
            // Attaching caregiverNameFocus here is what makes the patient field's onNext land on
            // this row; without the modifier, requestFocus would have no target.
            InlineTextFieldRow(
                label = "보호자 이름",
                value = caregiverNameState.value,
                onValueChange = { caregiverNameState.value = it },
                placeholder = "이름 입력",
                isValid = caregiverNameState.value.trim().isNotEmpty(),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onNext = { caregiverContactFocus.requestFocus() }
                ),
                modifier = Modifier.focusRequester(caregiverNameFocus)
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                thickness = 0.5.dp,
                color = SeparatorColor
            )
            // The contact is valid only when its text is exactly 13 characters long, so 12 or 14
            // characters both fail; the TextFieldValue keeps selection and cursor along with the
            // text.
            InlinePhoneFieldRow(
                label = "연락처",
                value = caregiverContactTfvState.value,
                onValueChange = { caregiverContactTfvState.value = it },
                isValid = caregiverContactTfvState.value.text.length == 13,
                modifier = Modifier.focusRequester(caregiverContactFocus)
            )
            HorizontalDivider(
                modifier = Modifier.padding(start = 16.dp),
                thickness = 0.5.dp,
                color = SeparatorColor
            )
            // The Box anchors the DropdownMenu to the row, so the menu opens at the row's
            // position.
            Box {
                InlineDropdownRow(
                    label = "거주 지역",
                    value = currentRegionName,
                    placeholder = "선택해주세요",
                    onClick = { regionExpandedState.value = true }
                )
                DropdownMenu(
                    expanded = regionExpandedState.value,
                    onDismissRequest = { regionExpandedState.value = false }
                ) {
                    // Choosing a region stores its list index and sets the sub-region index to -1,
                    // so an index chosen under the previous region is never read against the new
                    // sub-region list.
                    regionNames.forEachIndexed { index, name ->
                        DropdownMenuItem(
                            text = { Text(name, color = TextPrimary) },
                            onClick = {
                                selectedRegionIndexState.value = index
                                selectedSubRegionIndexState.value = -1
                                regionExpandedState.value = false
                            }
                        )
                    }
                }
            }
            // Whether the sub-region row appears is decided by the caller through showSubRegion;
            // this card does not derive it from the selected region.
            if (showSubRegion) {
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp),
                    thickness = 0.5.dp,
                    color = SeparatorColor
                )
                Box {
                    // An index of -1 means no sub-region is chosen, and the row gets an empty
                    // string; for example, index 2 shows subRegions[2].
                    val subRegionName =
                        if (selectedSubRegionIndexState.value >= 0) subRegions[selectedSubRegionIndexState.value] else ""
                    InlineDropdownRow(
                        label = "시/구/군",
                        value = subRegionName,
                        placeholder = "선택해주세요",
                        onClick = { subRegionExpandedState.value = true }
                    )
                    DropdownMenu(
                        expanded = subRegionExpandedState.value,
                        onDismissRequest = { subRegionExpandedState.value = false }
                    ) {
                        // Selecting an entry closes only the sub-region menu; the region index is
                        // left unchanged.
                        subRegions.forEachIndexed { index, sub ->
                            DropdownMenuItem(
                                text = { Text(sub, color = TextPrimary) },
                                onClick = {
                                    selectedSubRegionIndexState.value = index
                                    subRegionExpandedState.value = false
                                }
                            )
                        }
                    }
                }
            }
        }
        // The spacer lies outside the card's Column, so it adds 12.dp of space below the card,
        // outside its shadow and background.
        Spacer(Modifier.height(12.dp))
    }
}
