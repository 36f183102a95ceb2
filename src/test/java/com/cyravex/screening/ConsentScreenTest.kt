/*
 * Shows ConsentScreen in MainActivity through Compose's Android test rule and checks when the
 * continue button is enabled and which Boolean reaches onAgree. Controls are found by their shown
 * text or content description. @Before replaces the activity's own content, so only this screen is
 * on view.
 */
package com.cyravex.screening

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyravex.screening.ui.screens.ConsentScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ConsentScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Stays null until onAgree runs, so an assertion against true or false also proves that
     * continue was pressed.
     */
    private var agreedToContact: Boolean? = null

    @Before
    fun show() = rule.activity.setContent { ConsentScreen(onBack = {}, onAgree = { agreedToContact = it }) }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    @Test
    fun continueNeedsBothRequiredItemsAndCarriesTheContactItem() {
        val next = rule.onNodeWithText("동의하고 계속")
        next.assertIsNotEnabled()
        click("개인정보 수집·이용 동의")
        click("서비스 연락 동의")
        next.assertIsNotEnabled()
        click("카메라 및 눈 깜빡임 데이터 수집 동의")
        // A second click unchecks this item, so continue turns on with just the other two checked
        // and onAgree gets false.
        click("서비스 연락 동의")
        next.assertIsEnabled().performClick()
        assertEquals(false, agreedToContact)
        click("개인정보 수집·이용 동의")
        // Unchecking either of the first two items disables continue again.
        next.assertIsNotEnabled()
    }

    @Test
    fun selectAllChecksEveryItemAndClearsOnlyAFullList() {
        click("서비스 연락 동의")
        // Select-all checks every item even when one is already checked, so onAgree then gets
        // true.
        click("전체 동의")
        click("동의하고 계속")
        assertEquals(true, agreedToContact)
        // A second select-all on a full list unchecks the items and disables continue.
        click("전체 동의")
        rule.onNodeWithText("동의하고 계속").assertIsNotEnabled()
    }

    @Test
    fun expandShowsAndHidesTheFullTextWithoutChecking() {
        // Index 2 picks the third expand control, and the next line finds its text by substring.
        rule.onAllNodesWithContentDescription("전체 보기")[2].performClick()
        rule.onNodeWithText("위 서비스 연락 수신에", substring = true).assertExists()
        rule.onNodeWithContentDescription("접기").performClick()
        rule.onNodeWithText("위 서비스 연락 수신에", substring = true).assertDoesNotExist()
        click("전체 동의")
        click("동의하고 계속")
        assertEquals(true, agreedToContact)
    }
}
