/*
 * Turns per-frame eye-closed scores for two eyes into timed blink events. Each feed call smooths
 * both scores, tracks a slowly leaking open-to-closed range per eye, and normalizes the smoothed
 * score into that range. The larger normalized value drives a two-threshold state machine: a blink
 * starts above enterTh on a rising slope and ends below exitTh. Blinks lasting minBlink to
 * maxBlink seconds go to onCommit and start a refractory pause.
 */
package com.cyravex.screening.detection

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class BlinkDetectorCore(
    var params: Params,
    leakyState: LeakyState = LeakyState()
) {
    data class Params(
        val timeConstant: Double,
        val minBlink: Double,
        val maxBlink: Double = 2.0,
        val refractory: Double,
        var enterTh: Float = 0.65f, // Threshold to enter "Closed" state
        val exitTh: Float = 0.15f,   // Threshold to exit "Closed" state
        val slopeEnter: Float = 1.6f
    )

    data class LeakyState(
        val openL: Float = 0.0f,
        val openR: Float = 0.0f,
        val closeL: Float = 1.0f,
        val closeR: Float = 1.0f
    )

    var onCommit: ((Double) -> Unit)? = null
    var onBlinkStats: ((Float, Double) -> Unit)? = null // (maxNorm, timestamp)

    // Tracked open/closed range per eye
    private var openL = leakyState.openL
    private var openR = leakyState.openR
    private var closeL = leakyState.closeL
    private var closeR = leakyState.closeR

    // Snapshot of the tracked range
    val leakyState: LeakyState
        get() = LeakyState(openL, openR, closeL, closeR)

    private var emaL: Float = 0.0f
    private var emaR: Float = 0.0f
    private var hasEMA = false

    private var lastNormL: Float = 0.0f
    private var lastNormR: Float = 0.0f
    private var peakV: Float = 0.0f

    private var refractoryUntil: Double = 0.0
    private var inBlink = false
    private var blinkStart: Double = 0.0

    fun feed(rawL: Float, rawR: Float, now: Double) {
        // 1) EMA for both eyes (Per-frame)
        val dt = 1.0 / 30.0 // 30 FPS default
        // With a fixed 30 fps step, alpha = dt/(timeConstant+dt); a timeConstant of 0.05 gives
        // about 0.0333/0.0833 = 0.4, and zero or less disables smoothing.
        val alpha = if (params.timeConstant > 0) (dt / (params.timeConstant + dt)).toFloat() else 1.0f
        
        // The first sample after construction or reset seeds the average, so it does not ramp up
        // from zero.
        if (!hasEMA) {
            emaL = rawL
            emaR = rawR
            hasEMA = true
        } else {
            emaL += alpha * (rawL - emaL)
            emaR += alpha * (rawR - emaR)
        }

        // 2) Leaky range tracking
        openL = min(openL, emaL) + abs(closeL - openL) * 0.001f
        openR = min(openR, emaR) + abs(closeR - openR) * 0.001f
        closeL = max(closeL, emaL) - abs(closeL - openL) * 0.001f
        closeR = max(closeR, emaR) - abs(closeR - openR) * 0.001f

        // 3) Normalize inputs relative to tracked range
        // Prevent division by zero
        val rangeL = (closeL - openL).let { if (it < 0.01f) 0.01f else it }
        val rangeR = (closeR - openR).let { if (it < 0.01f) 0.01f else it }

        // Example: open 0.1, closed 0.9 and average 0.7 give (0.7-0.1)/0.8 = 0.75, clamped to
        // 0..1.
        val normL = ((emaL - openL) / rangeL).let { max(0.0f, min(1.0f, it)) }
        val normR = ((emaR - openR) / rangeR).let { max(0.0f, min(1.0f, it)) }
        
        val maxNorm = max(normL, normR)
        onBlinkStats?.invoke(maxNorm, now)

        // Refractory frames skip the update of the previous normalized values, so the next slope
        // compares against the last frame before the pause.
        if (now < refractoryUntil) return

        // The change per frame times 30 estimates a per-second rate; a rise from 0.2 to 0.3 gives
        // 3.0, above the default slopeEnter of 1.6.
        val dLdt = (normL - lastNormL) * 30.0f
        val dRdt = (normR - lastNormR) * 30.0f
        
        lastNormL = normL
        lastNormR = normR
        
        // Entering a blink needs a rising slope on either eye
        val slope = dLdt > params.slopeEnter || dRdt > params.slopeEnter

        if (!inBlink) {
            if (maxNorm >= params.enterTh && slope) {
                inBlink = true
                blinkStart = now
                peakV = maxNorm
            }
        } else {
            peakV = max(peakV, maxNorm)
            
            if (maxNorm < params.exitTh) {
                val duration = now - blinkStart
                inBlink = false
                
                // A blink outside the duration range is dropped without starting refractory.
                if (duration in params.minBlink..params.maxBlink) {
                    refractoryUntil = now + params.refractory
                    onCommit?.invoke(duration)
                }
            } else if (now - blinkStart > params.maxBlink) {
                inBlink = false
            }
        }
    }

    fun reset() {
        hasEMA = false
        inBlink = false
        blinkStart = 0.0
        refractoryUntil = 0.0
        // The tracked range is kept; only blink state is reset.
        peakV = 0.0f
    }
}
