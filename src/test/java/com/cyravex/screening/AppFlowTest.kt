/*
 * Drives the whole app under Robolectric with the Compose test rule: intro, consent, form, blink
 * detection, submission and completion. The helpers grant the camera, fill the form and feed face
 * frames with chosen eye-open values. They also advance the paused main looper so delayed
 * announcements and detection steps progress. The end-to-end tests then read the stored screening
 * document as JSON and check each field.
 */
package com.cyravex.screening

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.google.mlkit.vision.face.Face
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.FrontCamera
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class AppFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** From the intro, with the camera allowed and every consent item checked. */
    private fun startBlinkDetection(patientName: String) {
        // The camera is granted before the blink screen appears, so the screen's initial check
        // finds the grant and does not launch a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithText("시작하기 →").performClick()
        rule.onNodeWithText("전체 동의").performClick()
        rule.onNodeWithText("동의하고 계속").performClick()
        fillForm(patientName)
    }

    private fun idle(ms: Long) {
        // Advances main-looper time so posts delayed by up to ms run, then waits for Compose to
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    /**
     * Each test has its own Application and files, but FirebaseApp is static and would keep an
     * earlier test's: the app starts it again for this one.
     */
    @Before
    fun startFirebaseForThisTest() {
        FirebaseApp.clearInstancesForTest()
        app.onCreate()
    }

    @Test
    fun startShowsIntro() {
        assertTrue(FirebaseApp.getApps(rule.activity).isNotEmpty())
        rule.onNodeWithText("모스부호\n스크리닝").assertExists()
        rule.onNodeWithText("시작하기 →").assertIsEnabled()
    }

    @Test
    fun consentAndFormLeadToBlinkDetection() {
        rule.onNodeWithText("시작하기 →").performClick()
        rule.onNodeWithText("동의하고 계속").assertIsNotEnabled()
        rule.onNodeWithText("이전").performClick()
        rule.onNodeWithText("시작하기 →").performClick()
        // Checking the two individual items is enough to enable continue; the later pass uses the
        // all-consent item instead.
        rule.onNodeWithText("개인정보 수집·이용 동의").performClick()
        rule.onNodeWithText("카메라 및 눈 깜빡임 데이터 수집 동의").performClick()
        rule.onNodeWithText("동의하고 계속").assertIsEnabled().performClick()
        rule.onNodeWithText("기본 정보").assertExists()
        rule.onNodeWithText("이전").performClick()
        rule.onNodeWithText("전체 동의").performClick()
        rule.onNodeWithText("동의하고 계속").performClick()
        fillForm("홍길동")
        rule.onNodeWithText("1단계 · 짧게 깜빡이기").assertExists()
    }

    @Test
    fun blinksAreJudgedSubmittedAndCompleted() {
        // The name mixes a space, slash, plus and percent; the document check at the end shows it
        // passes through the route arguments unchanged.
        startBlinkDetection("김 민/수+%")

        idle(1000) // the first announcement, its beep, then detection opens
        FrontCamera.deliver(null)
        idle(100)
        rule.onNodeWithText("얼굴이 보이지 않습니다").assertExists()
        // Five short closures of 0.45 s, then five long ones of 1.3 s, then the mixed pattern. The
        // idle gaps let each step's announcement finish before the next blinks.
        repeat(5) { blink(0.45) }
        idle(3000)
        repeat(5) { blink(1.3) }
        idle(3500)
        listOf(0.45, 1.3, 0.45, 0.45, 1.3).forEach { blink(it) }
        rule.onNodeWithText("얼굴이 인식되었습니다").assertExists()
        rule.onNodeWithText("테스트가 끝났습니다").assertExists()
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
        // The three step announcements, found by "단계입니다", must begin with the first, second and
        // third ordinals in order. Each of the 15 blinks must get one praise utterance.
        assertEquals(listOf("첫", "두", "세"), spoken.filter { "단계입니다" in it }.map { it.take(1) })
        assertEquals(15, spoken.count { it == "잘했어요." })
        rule.onNodeWithText("제출").performClick()
        idle(2000)
        rule.onNodeWithText("스크리닝 완료").assertExists()

        // Stored documents appear as JSON files under firestore/screenings in filesDir, and
        // exactly one file means submit wrote once.
        val docs = File(app.filesDir, "firestore/screenings").listFiles()!!
        assertEquals(1, docs.size)
        val doc = JSONObject(docs[0].readText())
        assertEquals("김 민/수+%", doc.getString("patientName"))
        // The typed 01012345678 must be stored with dashes inserted.
        assertEquals("010-1234-5678", doc.getString("caregiverContact"))
        assertEquals("서울특별시", doc.getString("region"))
        assertEquals("강남구", doc.getString("subRegion"))
        assertEquals("눈 깜빡임 / 손짓", doc.getString("communicationMethod"))
        assertEquals(true, doc.getBoolean("consentContact"))
        assertEquals(5, doc.getJSONArray("shortDurations").length())
        assertEquals(5, doc.getJSONArray("longDurations").length())
        assertEquals(true, doc.getBoolean("passed"))
        // The stored boundary must fall in 0.35 to 0.9, a range between the short and long closure
        // times fed above.
        assertTrue(doc.getDouble("boundary") in 0.35..0.9)
        assertEquals(listOf(true, true), listOf(doc.getBoolean("consent"), doc.getBoolean("consentVideo")))
        val mixed = doc.getJSONArray("blinkLog").let { log -> (0 until log.length()).map { log.getJSONObject(it) } }
            .filter { it.getString("step") == "mixed" }
        assertEquals(listOf("short", "long", "short", "short", "long"), mixed.map { it.getString("expected") })
        assertEquals(listOf(0, 1, 2, 3, 4), mixed.map { it.getInt("patternIndex") })
        assertEquals("android", doc.getString("deviceType"))
        val segments = doc.getJSONObject("segmentUrls")
        assertEquals(setOf("short", "long", "mixed"), segments.keys().asSequence().toSet())
        // videoUrl equals the short segment's link, and the mixed link must be a URI of an
        // existing file. No seg_ files may remain in cacheDir.
        assertEquals(segments.getString("short"), doc.getString("videoUrl"))
        assertTrue(File(android.net.Uri.parse(segments.getString("mixed")).path!!).exists())
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.startsWith("seg_") })

        rule.onNodeWithText("처음으로").performClick()
        rule.onNodeWithText("시작하기 →").assertExists()
    }

    @Test
    fun skippingEveryStepOffersARetryThatRecordsAgainAndSubmitsAsNotPassed() {
        startBlinkDetection("홍길동")
        idle(1000)
        blink(0.45)
        // Three skips, with 2.5 s each for the next announcement, reach the end dialog. Choosing
        // 다시 restarts at step one with the count back at zero.
        repeat(3) { rule.onNodeWithText("건너뛰기").performClick(); idle(2500) }
        rule.onNodeWithText("다시").performClick()
        rule.onNodeWithText("1단계 · 짧게 깜빡이기").assertExists()
        rule.onNodeWithText("0 / 5").assertExists()
        idle(1000) // the retry's prompt starts the short segment
        // Only open-eye frames are sent, so shortDurations stays empty, yet the short segment is
        // still recorded and linked.
        repeat(6) { FrontCamera.deliver(Face(1f, 1f, 0f)) }
        repeat(3) { rule.onNodeWithText("건너뛰기").performClick(); idle(2500) }
        rule.onNodeWithText("제출").performClick()
        idle(2000)
        val doc = JSONObject(File(app.filesDir, "firestore/screenings").listFiles()!!.single().readText())
        assertEquals(false, doc.getBoolean("passed"))
        assertEquals(3, doc.getJSONArray("skippedSteps").length())
        assertEquals(0, doc.getJSONArray("shortDurations").length())
        assertTrue(doc.getJSONObject("segmentUrls").has("short"))
    }

    /** Eyes open for 0.4 s, closed for [closedSec], open again for 0.6 s, at 30 frames a second. */
    private fun blink(closedSec: Double) {
        // At 30 frames a second, toInt truncates, so 0.45 s becomes 13 closed frames and 1.3 s
        // becomes 39. Each frame is followed by 33 ms of looper time.
        fun frames(seconds: Double, eyeOpen: Float) = repeat((seconds * 30).toInt()) {
            FrontCamera.deliver(Face(eyeOpen, eyeOpen, 0f))
            idle(33)
        }
        frames(0.4, 1f)
        frames(closedSec, 0f)
        frames(0.6, 1f)
        idle(400)
    }

    private fun fillForm(patientName: String) {
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(patientName)
        fields[1].performTextInput("보호자")
        fields[2].performTextInput("01012345678")
        // Each unchosen dropdown shows "선택하세요", so index 0 is always the next open one: the
        // region, then the sub-region, then the communication method.
        rule.onAllNodesWithText("선택하세요")[0].performClick()
        rule.onNodeWithText("서울특별시").performClick()
        rule.onAllNodesWithText("선택하세요")[0].performClick()
        rule.onNodeWithText("강남구").performClick()
        rule.onNodeWithText("선택하세요").performClick()
        rule.onNodeWithText("기타").performClick()
        // Picking "기타" reveals a fourth text field, and that field receives the free-text method.
        rule.onAllNodes(hasSetTextAction())[3].performTextInput("눈 깜빡임 / 손짓")
        rule.onNodeWithText("다음").assertIsEnabled().performClick()
    }
}
