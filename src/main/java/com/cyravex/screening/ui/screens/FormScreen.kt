/*
 * Builds an intake form that collects a patient name, a caregiver name and phone number, a region
 * with an optional sub-region, and a communication method, then passes the trimmed values to
 * onNext. All input lives in remembered state inside FormScreen. The current region, its
 * sub-region list and isValid are recomputed from that state on every recomposition, and isValid
 * enables the bottom 다음 button. Choices are stored as indexes into REGIONS_DATA keys, the chosen
 * region's list and COMMUNICATION_METHODS, and are picked in AlertDialogs opened by boolean flags.
 * The phone field reformats input through formatPhoneNumber, and the helper rows below FormScreen
 * lay out each card row.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyravex.screening.data.REGIONS_DATA
import com.cyravex.screening.ui.components.OutlineRectButton
import com.cyravex.screening.ui.components.PrimaryRectButton

/**
 * Palette for the screen's rows, dialogs and buttons. Only SeparatorColor is internal, so it is
 * the only one visible outside this file.
 */
private val Background           = Color(0xFFF2F2F7)
internal val SeparatorColor       = Color(0x2E3C3C43)
private val PrimaryButtonBg      = Color(0xFF1C1C1E)
private val DisabledButtonBg     = Color(0xFFD1D1D6)
private val PlaceholderColor     = Color(0x4D000000)
private val GreenAccent          = Color(0xFF34C759)

/**
 * Options for the communication dialog, held by index in selectedCommIndex and sent by value.
 * isOtherSelected matches the entry "기타" by its text, so changing that string here changes when
 * the free-text field appears and when it is required.
 */
val COMMUNICATION_METHODS = listOf("추측", "직접 의사소통", "글자판", "안구마우스", "소통이 어려운 상태", "기타")

/**
 * The form keeps its own state with remember, so values persist across recompositions while the
 * screen stays composed. onBack may be null, in which case the 이전 button does nothing.
 */
@Composable
fun FormScreen(
    onBack: (() -> Unit)? = null,
    consentContact: Boolean = false,
    onNext: (patientName: String, caregiverName: String, caregiverContact: String, region: String, subRegion: String, communication: String, otherCommunication: String) -> Unit
) {
    var patientName           by remember { mutableStateOf("") }
    var caregiverName         by remember { mutableStateOf("") }
    // A TextFieldValue rather than a String, so the phone handler can set the cursor position
    // along with the reformatted text.
    var caregiverContactTfv   by remember { mutableStateOf(TextFieldValue("")) }
    // Index -1 means nothing is chosen for all three selection indexes, and each read checks >= 0
    // before indexing a list.
    var selectedRegionIndex   by remember { mutableStateOf(-1) }
    var selectedSubRegionIndex by remember { mutableStateOf(-1) }
    var selectedCommIndex     by remember { mutableStateOf(-1) }
    var otherCommText         by remember { mutableStateOf("") }
    // Each flag shows its AlertDialog while true. Picking an option, pressing 닫기 or dismissing the
    // dialog sets it back to false.
    var regionExpanded        by remember { mutableStateOf(false) }
    var subRegionExpanded     by remember { mutableStateOf(false) }
    var commExpanded          by remember { mutableStateOf(false) }

    // Rebuilt on every recomposition. selectedRegionIndex points into this list, so both the
    // region dialog and currentRegionName depend on the keys keeping the same iteration order.
    val regionNames = REGIONS_DATA.keys.toList()

    // Resolves the index to a name. The isNotEmpty check keeps an empty REGIONS_DATA from being
    // indexed, and -1 yields an empty name.
    val currentRegionName      = if (selectedRegionIndex >= 0 && regionNames.isNotEmpty()) regionNames[selectedRegionIndex] else ""
    // An empty name or a missing key both give an empty list, so later size checks and indexing
    // see no sub-regions.
    val subRegions             = if (currentRegionName.isEmpty()) emptyList() else (REGIONS_DATA[currentRegionName] ?: emptyList())
    // With zero or one sub-region the picker is hidden and no choice is required, because the
    // submit handler sends the single entry, or an empty string, on its own.
    val showSubRegion          = subRegions.size > 1
    val isOtherSelected        = selectedCommIndex >= 0 && COMMUNICATION_METHODS[selectedCommIndex] == "기타"
    // The contact must be exactly 13 characters, which formatPhoneNumber only produces from 11
    // digits as 3 + 4 + 4 digits with two hyphens, for example 123-4567-8901. A sub-region is
    // required only when the picker is shown, and free text is required only when "기타" is chosen.
    val isValid                = patientName.trim().isNotEmpty() &&
                                 caregiverName.trim().isNotEmpty() &&
                                 caregiverContactTfv.text.length == 13 &&
                                 selectedRegionIndex >= 0 &&
                                 (!showSubRegion || selectedSubRegionIndex >= 0) &&
                                 selectedCommIndex >= 0 &&
                                 (!isOtherSelected || otherCommText.trim().isNotEmpty())

    // Attached to the caregiver name and phone rows through their modifiers. The IME Next action
    // of the row before each one requests its focus, chaining patient name, caregiver name and
    // phone.
    val caregiverContactFocus = remember { FocusRequester() }
    val caregiverNameFocus    = remember { FocusRequester() }

    // The buttons sit in the Scaffold's bottomBar, so they stay in place while the LazyColumn
    // scrolls underneath, and innerPadding keeps the list clear of them.
    Scaffold(
        containerColor = Background,
        bottomBar = {
            Column(
                modifier = Modifier
                    .background(Background)
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp)
                    .padding(top = 12.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A hairline separator between the scrolling content and the button row.
                HorizontalDivider(thickness = 0.5.dp, color = SeparatorColor)
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Fixed 100dp wide, while the primary button takes the remaining width through
                    // weight(1f).
                    OutlineRectButton(
                        text = "이전",
                        onClick = { onBack?.invoke() },
                        modifier = Modifier.width(100.dp),
                        borderColor = SeparatorColor,
                        textColor = LabelColor
                    )
                    // Both branches index COMMUNICATION_METHODS with selectedCommIndex, which is
                    // only >= 0 when isValid holds, and isValid is what this button receives as
                    // enabled. Names are trimmed, so "  Kim " is sent as "Kim". The free text is
                    // sent only while "기타" is selected, and an empty string otherwise.
                    PrimaryRectButton(
                        text = "다음",
                        onClick = {
                            if (showSubRegion && selectedSubRegionIndex >= 0) {
                                // Taken when the region has more than one sub-region and one is
                                // chosen. The index is valid because it is reset to -1 whenever
                                // the region changes.
                                onNext(
                                    patientName.trim(),
                                    caregiverName.trim(),
                                    caregiverContactTfv.text,
                                    currentRegionName,
                                    subRegions[selectedSubRegionIndex],
                                    COMMUNICATION_METHODS[selectedCommIndex],
                                    if (isOtherSelected) otherCommText.trim() else ""
                                )
                            } else {
                                // This branch covers regions with zero or one sub-region, where
                                // that single entry (or nothing) is sent as the sub-region.
                                onNext(
                                    patientName.trim(),
                                    caregiverName.trim(),
                                    caregiverContactTfv.text,
                                    currentRegionName,
                                    subRegions.firstOrNull().orEmpty(),
                                    COMMUNICATION_METHODS[selectedCommIndex],
                                    if (isOtherSelected) otherCommText.trim() else ""
                                )
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = isValid,
                        containerColor = PrimaryButtonBg,
                        disabledContainerColor = DisabledButtonBg,
                        textColor = Color.White,
                        height = 52
                    )
                }
            }
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp)
        ) {
            // ── 기본 정보 섹션 ────────────────────────────────────────
            item {
                // Section header. The same style is repeated for the other two sections.
                Text(
                    text = "기본 정보",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = LabelColor,
                    modifier = Modifier.padding(top = 28.dp, bottom = 8.dp)
                )
            }

            // The first card stacks the three text rows, with inset hairline dividers between
            // them.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBackground),
                    elevation = CardDefaults.cardElevation(1.dp)
                ) {
                    Column {
                        // Shows the green check as soon as the trimmed name is non-empty. IME Next
                        // moves focus to the caregiver name row.
                        InlineTextFieldRow(
                            label = "환자 성함",
                            value = patientName,
                            onValueChange = { patientName = it },
                            placeholder = "성함을 입력하세요",
                            isValid = patientName.trim().isNotEmpty(),
                            keyboardOptions = KeyboardOptions(
                                autoCorrect = false,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = { caregiverNameFocus.requestFocus() }
                            )
                        )
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            thickness = 0.5.dp,
                            color = SeparatorColor
                        )
                        // The focusRequester modifier reaches the row's inner Box, so requestFocus
                        // from the patient row focuses this field.
                        InlineTextFieldRow(
                            label = "보호자 성함",
                            value = caregiverName,
                            onValueChange = { caregiverName = it },
                            placeholder = "성함을 입력하세요",
                            isValid = caregiverName.trim().isNotEmpty(),
                            modifier = Modifier.focusRequester(caregiverNameFocus),
                            keyboardOptions = KeyboardOptions(
                                autoCorrect = false,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            keyboardActions = KeyboardActions(
                                onNext = { caregiverContactFocus.requestFocus() }
                            )
                        )
                        HorizontalDivider(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            thickness = 0.5.dp,
                            color = SeparatorColor
                        )
                        // The handler strips every non-digit, keeps at most 11 digits, and
                        // reformats them. Comparing the new digit count with the old one separates
                        // deletions from insertions. Pasting "ab123456789012" keeps 12345678901
                        // and shows 123-4567-8901.
                        InlinePhoneFieldRow(
                            label = "보호자 연락처",
                            value = caregiverContactTfv,
                            onValueChange = { newVal ->
                                val digits     = newVal.text.filter { it.isDigit() }.take(11)
                                val formatted  = formatPhoneNumber(digits)
                                val currDigits = caregiverContactTfv.text.filter { it.isDigit() }
                                val newCursor  = if (digits.length < currDigits.length) {
                                    // When the edit removed digits, the cursor goes to the end of
                                    // the reformatted text instead of being tracked. For example,
                                    // erasing from 123-4567-8 gives 123-4567 with the cursor at 8.
                                    formatted.length
                                } else {
                                    // Otherwise the loop walks the formatted text and counts
                                    // digits. It puts the cursor just after the digit whose count
                                    // equals the digits before the new selection start. If that count is never
                                    // reached, the cursor stays at the end. For example, typing
                                    // "0" into an empty field gives selection 1, so the cursor
                                    // lands after index 0, at position 1.
                                    val digitsBeforeCursor = newVal.text.take(newVal.selection.start).count { it.isDigit() }
                                    // digitCount counts digits while scanning. cursorIndex starts
                                    // at the end and is only moved when the target digit is found.
                                    var digitCount = 0; var cursorIndex = formatted.length
                                    // Example of an insertion in the middle: in 123-4567, typing 9
                                    // right after the hyphen gives the text 123-94567 with the
                                    // selection at 5. Four digits precede it, the digits become
                                    // 12394567, and the text becomes 123-9456-7. The fourth digit,
                                    // 9, sits at index 4, so the cursor goes to 5, just after it.
                                    for ((idx, ch) in formatted.withIndex()) { if (ch.isDigit()) { digitCount++; if (digitCount == digitsBeforeCursor) { cursorIndex = idx + 1; break } } }
                                    // Keeps the result within 0..formatted.length, the range
                                    // TextRange accepts for this text.
                                    cursorIndex.coerceIn(0, formatted.length)
                                }
                                caregiverContactTfv = newVal.copy(text = formatted, selection = TextRange(newCursor))
                            },
                            isValid = caregiverContactTfv.text.length == 13,
                            modifier = Modifier.focusRequester(caregiverContactFocus)
                        )
                    }
                }
            }

            // ── 압류 부위 섹션 ────────────────────────────────────────
            item {
                // Header for the region section. The main dropdown row and the dialogs below reuse
                // the same label text.
                Text(
                    text = "압류 부위",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = LabelColor,
                    modifier = Modifier.padding(top = 28.dp, bottom = 8.dp)
                )
            }

            // This item holds both the region card and its two dialogs. The dialogs are composed
            // only while their flags are true.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBackground),
                    elevation = CardDefaults.cardElevation(1.dp)
                ) {
                    Column {
                        // An empty currentRegionName makes the row show the placeholder in
                        // PlaceholderColor.
                        InlineDropdownRow(
                            label = "압류 부위",
                            value = currentRegionName,
                            placeholder = "선택하세요",
                            onClick = { regionExpanded = true }
                        )
                        // Appears only for regions with more than one sub-region, inset on a
                        // lighter background with dividers above and below.
                        if (showSubRegion) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFF8F8F8))
                            ) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                    thickness = 0.5.dp,
                                    color = SeparatorColor
                                )
                                // The whole row is clickable and opens the sub-region dialog. Its
                                // padding matches InlineDropdownRow, so it lines up with the rows
                                // above it.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { subRegionExpanded = true }
                                        .padding(horizontal = 16.dp, vertical = 14.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "압류 부위",
                                        color = SecondaryLabel,
                                        fontSize = 15.sp
                                    )
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Safe to index because choosing a new region resets
                                        // selectedSubRegionIndex to -1 before this row can show
                                        // the new region's list.
                                        val subLabel = if (selectedSubRegionIndex >= 0) subRegions[selectedSubRegionIndex] else "선택하세요"
                                        Text(
                                            text = subLabel,
                                            color = if (selectedSubRegionIndex >= 0) LabelColor else PlaceholderColor,
                                            fontSize = 16.sp
                                        )
                                        Spacer(Modifier.width(2.dp))
                                        Icon(
                                            imageVector = Icons.Default.KeyboardArrowDown,
                                            contentDescription = null,
                                            modifier = Modifier.size(20.dp),
                                            tint = SecondaryLabel
                                        )
                                    }
                                }
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                    thickness = 0.5.dp,
                                    color = SeparatorColor
                                )
                            }
                        }
                    }
                }

                // ── 대화상자: 압류 부위 ────────────────────────────────────
                if (regionExpanded) {
                    // Lists every region name. The current choice is passed as isSelected, and the
                    // dialog closes when an option is picked.
                    AlertDialog(
                        onDismissRequest = { regionExpanded = false },
                        shape = RoundedCornerShape(16.dp),
                        title = {
                            Text(
                                "압류 부위 선택",
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        },
                        text = {
                            LazyColumn {
                                // Picking a region clears the sub-region choice. Otherwise the old
                                // index could point past the end of the new, shorter list or at
                                // the wrong entry. For example, index 2 is meaningless for a
                                // region with two sub-regions.
                                items(regionNames.size) { idx ->
                                    SheetOptionRow(
                                        text = regionNames[idx],
                                        isSelected = idx == selectedRegionIndex,
                                        onClick = {
                                            selectedRegionIndex    = idx
                                            selectedSubRegionIndex = -1
                                            regionExpanded         = false
                                        }
                                    )
                                    // Dividers go only between rows, so a list of n options gets n
                                    // - 1 dividers.
                                    if (idx < regionNames.size - 1) {
                                        HorizontalDivider(thickness = 0.5.dp, color = SeparatorColor)
                                    }
                                }
                            }
                        },
                        confirmButton = {
                            TextButton(onClick = { regionExpanded = false }) {
                                Text("닫기", fontWeight = FontWeight.Bold)
                            }
                        }
                    )
                }

                // ── 대화상자: 세부 압류 부위 ──────────────────────────────
                if (subRegionExpanded) {
                    // Opened only from the sub-region row, so subRegions has more than one entry
                    // here. Picking an entry changes only selectedSubRegionIndex.
                    AlertDialog(
                        onDismissRequest = { subRegionExpanded = false },
                        shape = RoundedCornerShape(16.dp),
                        title = {
                            Text(
                                "압류 부위 선택",
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        },
                        text = {
                            LazyColumn {
                                // Indexes come from the current region's list, so they match what
                                // the sub-region row and the submit handler read.
                                items(subRegions.size) { idx ->
                                    SheetOptionRow(
                                        text = subRegions[idx],
                                        isSelected = idx == selectedSubRegionIndex,
                                        onClick = {
                                            selectedSubRegionIndex = idx
                                            subRegionExpanded      = false
                                        }
                                    )
                                    if (idx < subRegions.size - 1) {
                                        HorizontalDivider(thickness = 0.5.dp, color = SeparatorColor)
                                    }
                                }
                            }
                        },
                        confirmButton = {
                            TextButton(onClick = { subRegionExpanded = false }) {
                                Text("닫기", fontWeight = FontWeight.Bold)
                            }
                        }
                    )
                }
            }

            // ── 의사 소통 섹션 ────────────────────────────────────────
            item {
                // Header for the communication section.
                Text(
                    text = "의사 소통",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = LabelColor,
                    modifier = Modifier.padding(top = 28.dp, bottom = 8.dp)
                )
            }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBackground),
                    elevation = CardDefaults.cardElevation(1.dp)
                ) {
                    Column {
                        // With no choice, an empty value makes the row show the placeholder.
                        InlineDropdownRow(
                            label = "소통 방법",
                            value = if (selectedCommIndex >= 0) COMMUNICATION_METHODS[selectedCommIndex] else "",
                            placeholder = "선택하세요",
                            onClick = { commExpanded = true }
                        )
                        // Shown only while "기타" is selected. otherCommText keeps its contents
                        // after another method is chosen, but the submit handler ignores it unless
                        // isOtherSelected.
                        if (isOtherSelected) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFFF8F8F8))
                            ) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                    thickness = 0.5.dp,
                                    color = SeparatorColor
                                )
                                // Multi-line input with a Done action. Validation trims the text,
                                // so whitespace alone does not satisfy isValid.
                                BasicTextField(
                                    value = otherCommText,
                                    onValueChange = { otherCommText = it },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 14.dp),
                                    textStyle = TextStyle(
                                        color = LabelColor,
                                        fontSize = 16.sp
                                    ),
                                    keyboardOptions = KeyboardOptions(
                                        autoCorrect = false,
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Done
                                    ),
                                    singleLine = false,
                                    decorationBox = { inner ->
                                        if (otherCommText.isEmpty()) {
                                            // The decorationBox draws this placeholder only while
                                            // the text is empty, then draws the real field on top
                                            // through inner().
                                            Text(
                                                text = "소통 방법을 직접 입력해 주세요.",
                                                color = PlaceholderColor,
                                                fontSize = 16.sp
                                            )
                                        }
                                        inner()
                                    }
                                )
                            }
                        }
                    }
                }

                // ── 대화상자: 소통 방법 ────────────────────────────────────
                if (commExpanded) {
                    // Lists COMMUNICATION_METHODS in order. Choosing "기타" makes isOtherSelected
                    // true on the next recomposition, which reveals the free-text field.
                    AlertDialog(
                        onDismissRequest = { commExpanded = false },
                        shape = RoundedCornerShape(16.dp),
                        title = {
                            Text(
                                "소통 방법 선택",
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        },
                        text = {
                            LazyColumn {
                                // Each option's index is stored directly, so reordering
                                // COMMUNICATION_METHODS changes which saved index maps to which
                                // label.
                                items(COMMUNICATION_METHODS.size) { idx ->
                                    SheetOptionRow(
                                        text = COMMUNICATION_METHODS[idx],
                                        isSelected = idx == selectedCommIndex,
                                        onClick = {
                                            selectedCommIndex = idx
                                            commExpanded      = false
                                        }
                                    )
                                    if (idx < COMMUNICATION_METHODS.size - 1) {
                                        HorizontalDivider(thickness = 0.5.dp, color = SeparatorColor)
                                    }
                                }
                            }
                        },
                        confirmButton = {
                            TextButton(onClick = { commExpanded = false }) {
                                Text("닫기", fontWeight = FontWeight.Bold)
                            }
                        }
                    )
                }
            }

            // Trailing space so the last card can scroll clear of the bottom bar.
            item { Spacer(Modifier.height(40.dp)) }
        }
    }
}

/**
 * A single-line text row. With a label, the label sits on the left at 80dp and the end-aligned
 * field on the right. With an empty label, the field fills the row and aligns to the start.
 */
@Composable
internal fun InlineTextFieldRow(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isValid: Boolean = false,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted Spacer pushes the field's Box to the right edge, so the Box only takes the
        // width its content needs.
        if (label.isNotEmpty()) {
            Text(
                text = label,
                modifier = Modifier.width(80.dp),
                color = SecondaryLabel,
                fontSize = 15.sp
            )
            Spacer(Modifier.weight(1f))
        }
        // The caller's modifier, such as a focusRequester, goes on this Box and not on the Row.
        // Without a label it is chained after weight(1f) so the Box fills the row.
        Box(
            modifier = if (label.isEmpty()) Modifier.weight(1f).then(modifier)
                       else modifier,
            contentAlignment = if (label.isEmpty()) Alignment.CenterStart
                               else Alignment.CenterEnd
        ) {
            // The placeholder and the field share the Box, so the placeholder shows under the
            // cursor until the first character is typed.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = PlaceholderColor,
                    fontSize = 16.sp,
                    textAlign = if (label.isEmpty()) TextAlign.Start else TextAlign.End
                )
            }
            // Alignment follows the same label check as the placeholder, so typed text and
            // placeholder sit on the same side.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                textStyle = TextStyle(
                    color = LabelColor,
                    fontSize = 16.sp,
                    textAlign = if (label.isEmpty()) TextAlign.Start else TextAlign.End
                ),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                cursorBrush = SolidColor(LabelColor)
            )
        }
        // The check icon needs both a label and isValid. Rows without a label never show it.
        if (label.isNotEmpty() && isValid) {
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = GreenAccent
            )
        }
    }
}

/**
 * Like InlineTextFieldRow, but it takes a TextFieldValue so the caller can set the selection,
 * always shows its label, and uses a phone keyboard.
 */
@Composable
internal fun InlinePhoneFieldRow(
    label: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    isValid: Boolean = false,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(80.dp),
            color = SecondaryLabel,
            fontSize = 15.sp
        )
        Spacer(Modifier.weight(1f))
        Box(
            modifier = modifier,
            contentAlignment = Alignment.CenterEnd
        ) {
            // Placeholder showing the expected 3-4-4 hyphenated layout, drawn only while the text
            // is empty.
            if (value.text.isEmpty()) {
                Text(
                    text = "010-0000-0000",
                    color = PlaceholderColor,
                    fontSize = 16.sp,
                    textAlign = TextAlign.End
                )
            }
            // The field passes edits through to the caller unchanged, so every filtering and
            // formatting step happens in the onValueChange given by FormScreen.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                textStyle = TextStyle(
                    color = LabelColor,
                    fontSize = 16.sp,
                    textAlign = TextAlign.End
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                cursorBrush = SolidColor(LabelColor)
            )
        }
        // The caller decides validity. FormScreen passes true only for the full 13-character form.
        if (isValid) {
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = GreenAccent
            )
        }
    }
}

/**
 * A read-only row that shows a label and the current value with a down arrow. Tapping anywhere on
 * the row calls onClick, which FormScreen uses to open a picker dialog.
 */
@Composable
internal fun InlineDropdownRow(
    label: String,
    value: String,
    placeholder: String = "",
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = SecondaryLabel,
            fontSize = 15.sp
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The placeholder replaces the value only when the value is empty and a placeholder
            // was given. With both empty, an empty Text is shown beside the arrow.
            val displayText = if (value.isEmpty() && placeholder.isNotEmpty()) placeholder else value
            val textColor   = if (value.isEmpty() && placeholder.isNotEmpty()) PlaceholderColor else LabelColor
            Text(
                text = displayText,
                color = textColor,
                fontSize = 16.sp
            )
            Spacer(Modifier.width(2.dp))
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SecondaryLabel
            )
        }
    }
}

/**
 * Inserts hyphens by digit count and expects digits only, because FormScreen filters the input
 * first. Three or fewer digits are returned as they are, for example 010.
 */
internal fun formatPhoneNumber(digits: String): String = when {
    // Four to seven digits split after the third: 1234567 becomes 123-4567.
    digits.length > 3 && digits.length <= 7 ->
        "${digits.substring(0, 3)}-${digits.substring(3)}"
    // Eight or more digits split 3-4-rest: 12345678 becomes 123-4567-8, and 11 digits give the
    // 13-character form that isValid requires.
    digits.length > 3 ->
        "${digits.substring(0, 3)}-${digits.substring(3, 7)}-${digits.substring(7)}"
    else -> digits
}
