/*
 * Shows FormScreen in MainActivity and checks when its next button is enabled and which seven
 * strings it hands to onNext, which sent records in order. Text fields are reached by index among
 * nodes with a set-text action. Pickers are reached by index among nodes showing the placeholder
 * text. Adding or moving a field or picker therefore changes what each index reaches.
 */
package com.cyravex.screening

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyravex.screening.ui.screens.FormScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FormScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private var sent: List<String>? = null

    @Before
    fun show() = rule.activity.setContent {
        FormScreen(onNext = { p, c, phone, region, sub, comm, other -> sent = listOf(p, c, phone, region, sub, comm, other) })
    }

    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]
    private fun choose(placeholderIndex: Int, option: String) {
        // A picker that shows its choice no longer matches the placeholder, so the next unchosen
        // picker becomes index 0. In the last test, the sub-region picker is index 0 after the
        // region is chosen.
        rule.onAllNodesWithText("선택하세요")[placeholderIndex].performClick()
        rule.onNodeWithText(option).performClick()
    }

    @Test
    fun nextNeedsEveryValueAndAnElevenDigitPhone() {
        val next = rule.onNodeWithText("다음")
        // This is whitespace only. The name typed later is appended to these spaces yet is sent as
        // 환자, so values are trimmed.
        field(0).performTextInput("  ")
        field(1).performTextInput("보호자")
        // These are ten digits, so next stays off until the 8 typed below makes eleven.
        field(2).performTextInput("0101234567")
        choose(0, "세종특별자치시")
        choose(0, "추측")
        next.assertIsNotEnabled()
        field(0).performTextInput("환자")
        next.assertIsNotEnabled()
        field(2).performTextInput("8")
        next.assertIsEnabled().performClick()
        // The fifth value repeats the region because no sub-region was picked for it. The last
        // value is empty because the chosen option asks for no extra text.
        assertEquals(listOf("환자", "보호자", "010-1234-5678", "세종특별자치시", "세종특별자치시", "추측", ""), sent)
    }

    @Test
    fun phoneIsFormattedWhetherHyphensAreTypedOrPasted() {
        field(2).performTextInput("010-1234-5678")
        field(2).assertTextEquals("010-1234-5678")
        field(2).performTextClearance()
        field(2).performTextInput("0101234")
        field(2).assertTextEquals("010-1234")
        // Six more digits follow seven, but only four are kept, so the number stops at eleven
        // digits.
        field(2).performTextInput("567899")
        field(2).assertTextEquals("010-1234-5678")
    }

    @Test
    fun subRegionIsNeededWhereTheRegionHasSeveralAndOtherNeedsText() {
        field(0).performTextInput("환자")
        field(1).performTextInput("보호자")
        field(2).performTextInput("01012345678")
        choose(0, "서울특별시")
        choose(1, "기타")
        val next = rule.onNodeWithText("다음")
        next.assertIsNotEnabled()
        choose(0, "강남구")
        next.assertIsNotEnabled()
        // Choosing that option makes a fourth text field, and the spaces typed into it are trimmed
        // from what is sent.
        field(3).performTextInput(" 손짓 ")
        next.assertIsEnabled().performClick()
        assertEquals(listOf("환자", "보호자", "010-1234-5678", "서울특별시", "강남구", "기타", "손짓"), sent)
    }
}
