/*
 * Drives BlinkDetectViewModel under Robolectric by calling its detector's onCommit callback
 * directly with a blink length in seconds, so no camera frames are involved. It then reads back
 * the step, count, feedback, pattern index and log that the view model exposes. Every blink
 * reopens detection first and is followed by 100 ms of main-looper time, and each run of five
 * blinks in throughShortAndLong is followed by 3000 ms more. The steps go short, then long, then
 * mixed, so each mixed-step test first calls throughShortAndLong.
 */
package com.cyravex.screening

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyravex.screening.viewmodel.BlinkDetectViewModel
import com.cyravex.screening.viewmodel.SubStep
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class BlinkDetectViewModelTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh view model
     * and no run state carries over.
     */
    private val viewModel = BlinkDetectViewModel(ApplicationProvider.getApplicationContext())

    /**
     * Moves Robolectric's main-looper clock forward by ms and runs whatever falls due, so timed
     * work finishes without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the state writes reach Compose's dispatcher before Robolectric clears the looper. */
    @After
    fun settle() = idle(5000)

    /** A blink of [duration] as the detector reports it, once the prompt's beep has reopened detection. */
    private fun blink(duration: Double) {
        // A commit after a rejected blink is not logged until detection is reopened, as the first
        // test checks, so each helper blink opens it first.
        viewModel.enableDetection(true)
        // onCommit is nullable, and the !! fails the test with a NullPointerException if the view
        // model has not set it.
        viewModel.blinkDetector.core.onCommit!!(duration)
        idle(100)
    }

    private fun throughShortAndLong(short: Double, long: Double) {
        repeat(5) { blink(short) }
        idle(3000)
        repeat(5) { blink(long) }
        idle(3000)
    }

    @Test
    fun aLongBlinkInTheShortStepIsNotCounted() {
        blink(1.3)
        assertEquals("더 짧게!", viewModel.feedback)
        assertEquals(0, viewModel.blinkCount)
        assertEquals(false, viewModel.blinkLog.single().success)
        viewModel.blinkDetector.core.onCommit!!(0.4) // detection stays closed until the next beep
        assertEquals(1, viewModel.blinkLog.size)
    }

    @Test
    fun theLongStepSetsTheBoundaryAndCooldown() {
        throughShortAndLong(0.3, 1.0)
        assertEquals(SubStep.MIXED, viewModel.subStep)
        // All short blinks are 0.3 s and all long ones 1.0 s, so 0.65 is their midpoint and the
        // expected 0.325 cooldown is half of it.
        assertEquals(0.65, viewModel.boundary, 1e-9)
        assertEquals(0.325, viewModel.blinkDetector.core.params.refractory, 1e-6)
    }

    @Test
    fun aWrongMixedBlinkKeepsThePatternPosition() {
        throughShortAndLong(0.3, 1.0)
        blink(0.4)
        blink(0.4)
        // The first 0.4 s blink is accepted and moves the index to 1. The second, also below 0.65,
        // is wrong there and leaves the index at 1.
        assertEquals(1, viewModel.mixedIndex)
        assertEquals("더 길게!", viewModel.feedback)
        val wrong = viewModel.blinkLog.last()
        assertEquals(listOf(1, "long", false), listOf(wrong.patternIndex, wrong.expected, wrong.success))
        // Against the 0.65 boundary these read long, short, short, long, and the step reaches DONE
        // only if they fill indexes 1 to 4.
        listOf(0.9, 0.4, 0.4, 0.7).forEach { blink(it) }
        assertEquals(SubStep.DONE, viewModel.subStep)
        assertTrue(viewModel.showConfirmDialog)
    }

    @Test
    fun retryClearsTheRun() {
        throughShortAndLong(0.3, 1.0)
        blink(0.4)
        viewModel.skipCurrentStep()
        idle(2000)
        viewModel.retryTest()
        assertEquals(SubStep.SHORT, viewModel.subStep)
        // skippedSteps is in this list so that retry is shown to clear the skip as well as the
        // blinks and durations.
        assertEquals(listOf(0, 0, 0, 0, 0, 0), listOf(viewModel.blinkCount, viewModel.mixedIndex,
            viewModel.shortDurations.size, viewModel.longDurations.size, viewModel.blinkLog.size, viewModel.skippedSteps.size))
        assertEquals(false, viewModel.showConfirmDialog)
    }
}
