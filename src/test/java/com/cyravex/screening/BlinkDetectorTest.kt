/*
 * Feeds BlinkDetector frames at 30 per second of requested time, each followed by 33 ms of
 * Robolectric clock, and records the durations its callback reports. The blink helper puts 0.4 s
 * of open eyes before each closure and 0.7 s after it. The assertions therefore pin which closure
 * lengths, gaps, head yaws and missing eye values lead to a report.
 */
package com.cyravex.screening

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyravex.screening.detection.BlinkDetector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** BlinkDetector reads System.nanoTime(), which follows Robolectric's clock here. */
@RunWith(AndroidJUnit4::class)
class BlinkDetectorTest {
    private val blinks = mutableListOf<Double>()
    private val detector = BlinkDetector { blinks += it }

    /**
     * toInt() truncates, so 0.45 s gives 13 frames, which is 429 ms of clock.
     */
    private fun frames(seconds: Double, eyeOpen: Float?, yaw: Float = 0f) = repeat((seconds * 30).toInt()) {
        detector.process(eyeOpen, eyeOpen, yaw)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33))
    }

    private fun blink(closedSec: Double, yaw: Float = 0f) {
        frames(0.4, 1f)
        frames(closedSec, 0f, yaw)
        frames(0.7, 1f)
    }

    @Test
    fun closuresOutsideTheBlinkRangeAreDropped() {
        blink(0.2)
        blink(3.5)
        blink(1.3)
        assertEquals(1, blinks.size)
        // 1.3 s is 39 frames of 33 ms, or 1.287 s on the clock, which is within the 0.1 tolerance.
        assertEquals(1.3, blinks[0], 0.1)
    }

    @Test
    fun aClosureDuringTheRefractoryPeriodIsNotCounted() {
        frames(0.4, 1f)
        frames(0.45, 0f)
        frames(0.15, 1f)
        assertEquals(1, blinks.size)
        frames(0.45, 0f)
        frames(0.7, 1f)
        assertEquals(1, blinks.size)
        blink(0.45)
        assertEquals(2, blinks.size)
    }

    @Test
    fun turnedHeadAndMissingEyesAreIgnored() {
        blink(0.6, yaw = 30f)
        blink(0.6, yaw = -26f)
        frames(0.4, 1f)
        frames(0.6, null)
        frames(0.7, 1f)
        assertEquals(0, blinks.size)
        blink(0.6, yaw = 20f)
        assertEquals(1, blinks.size)
    }
}
