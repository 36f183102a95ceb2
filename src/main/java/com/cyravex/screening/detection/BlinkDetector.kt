package com.cyravex.screening.detection

import kotlin.math.abs

class BlinkDetector(private val onBlink: (Double) -> Unit) {

    /**
     * With a 30 fps step, timeConstant 0.05 gives an EMA weight of (1/30)/(0.05+1/30) = 0.4.
     */
    private val ultraSensitiveParams = BlinkDetectorCore.Params(
        timeConstant = 0.05,
        minBlink = 0.4,     // Min duration to count as blink
        maxBlink = 3.2,     // Max duration
        refractory = 0.5,   // Prevent double-counting
        enterTh = 0.6f,
        exitTh = 0.3f
    )

    val core = BlinkDetectorCore(ultraSensitiveParams)

    init {
        core.onCommit = onBlink
    }

    fun process(leftEyeOpen: Float?, rightEyeOpen: Float?, headYaw: Float? = null) {
        // Dead zone: if looking left/right > 25 degrees, ignore inputs to prevent false positives
        if (headYaw != null && abs(headYaw) > 25.0f) {
            // Skipped frames leave any blink in progress open, so its measured duration still
            // includes them.
            return
        }

        if (leftEyeOpen == null || rightEyeOpen == null) {
            // Missing data: skip this frame
            return
        }

        // BlinkDetectorCore expects "probClosed" (high = closed), but managed input is "probOpen"
        // So we invert: 1.0 - probOpen
        val fClosedL = 1.0f - leftEyeOpen.coerceIn(0f, 1f)
        val fClosedR = 1.0f - rightEyeOpen.coerceIn(0f, 1f)
        
        // Seconds on a monotonic clock, so reported durations are in seconds, like the minBlink
        // and maxBlink params.
        val now = System.nanoTime() / 1_000_000_000.0
        
        core.feed(fClosedL, fClosedR, now)
    }

    fun reset() {
        core.reset()
    }

}
