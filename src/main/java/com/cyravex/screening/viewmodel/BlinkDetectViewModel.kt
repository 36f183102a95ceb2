/*
 * Runs a three-step blink test (five short blinks, five long blinks, then a fixed short/long
 * pattern) and submits the results. BlinkDetector reports each blink duration to handleBlink,
 * which grades it against boundary, logs it, and moves the step forward through advanceTo.
 * Detection closes after every graded blink, advance, skip and retry, and reopens only through
 * enableDetection. The long step sets boundary from BlinkProfileStore, and the mixed step then
 * uses it. Reaching DONE shows the confirm dialog; confirmSubmit uploads the recorder segments,
 * then sends everything through ScreeningRepository and, on success, invokes the callback stored
 * by initialize.
 */
package com.cyravex.screening.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyravex.screening.data.BlinkProfileStore
import com.cyravex.screening.data.ScreeningRepository
import com.cyravex.screening.detection.BlinkDetector
import com.cyravex.screening.services.ScreenRecordingService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlinkDetectViewModel(application: Application) : AndroidViewModel(application) {

    // ── State ──────────────────────────────────────────────────────────────────

    var subStep by mutableStateOf(SubStep.SHORT)
        private set

    /**
     * Counts successful blinks in the current short or long step; five moves the flow on, and
     * advanceTo sets it back to zero.
     */
    var blinkCount by mutableStateOf(0)
        private set

    /**
     * Index in MIXED_PATTERN of the next required blink; it grows only when a blink matches, so a
     * miss asks for the same symbol again.
     */
    var mixedIndex by mutableStateOf(0)
        private set

    /**
     * The setter is public, but handleBlink also clears this 1500 ms after each blink unless the
     * flow has reached DONE.
     */
    var feedback by mutableStateOf("")

    /**
     * Durations at or above this grade as long ("2") and those below as short ("1"); it stays 0.9
     * until the long step finishes.
     */
    var boundary by mutableStateOf(0.9)
        private set

    var isSubmitting by mutableStateOf(false)
        private set

    var submitError by mutableStateOf<String?>(null)
        private set

    /**
     * This is the gate checked first in handleBlink; blinks that arrive while it is false are
     * dropped without being logged.
     */
    var detectionEnabled by mutableStateOf(false)
        private set

    var isAudioPlaying by mutableStateOf(false)
        private set

    var showConfirmDialog by mutableStateOf(false)
        private set

    // Pending announcement
    var announcementEvent by mutableStateOf<AnnouncementEvent?>(null)
        private set

    // ── Internal data ──────────────────────────────────────────────────────────

    val shortDurations = mutableStateListOf<Double>()
    val longDurations = mutableStateListOf<Double>()
    val blinkLog = mutableStateListOf<BlinkAttempt>()
    /**
     * Holds "short", "long" or "mixed" for each step ended through skipCurrentStep.
     */
    val skippedSteps = mutableStateListOf<String>()

    /**
     * Every detected blink goes to handleBlink, whatever the current step is.
     */
    val blinkDetector = BlinkDetector(onBlink = { duration -> handleBlink(duration) })
    val recorder = ScreenRecordingService(application)

    /**
     * These count every attempt, including failed ones, and number the BlinkAttempt entries; only
     * the mixed counter is reset by advanceTo.
     */
    private var shortAttemptCount = 0
    private var longAttemptCount = 0
    private var mixedAttemptCount = 0

    private var patientName = ""
    private var caregiverName = ""
    private var caregiverContact = ""
    private var region = ""
    private var subRegion = ""
    private var communicationMethod = ""
    private var consentContact = false

    /**
     * Stays null until initialize runs, and is invoked only after a submission succeeds.
     */
    private var onCompleteCallback: (() -> Unit)? = null

    val patientNameValue: String get() = patientName
    val caregiverNameValue: String get() = caregiverName
    val caregiverContactValue: String get() = caregiverContact
    val regionValue: String get() = region
    val subRegionValue: String get() = subRegion
    val communicationMethodValue: String get() = communicationMethod

    init {
        // Clears onboarding durations from any earlier session, so that finalizeOnboarding sees
        // only this session's long-step and short-step blinks.
        BlinkProfileStore.resetForNewSession()
        // Emit initial short-step announcement
        announcementEvent = AnnouncementEvent(
            message = "첫 번째 단계입니다. 눈을 짧게 감았다가 뜨는 것을 다섯 번 해보겠습니다. 삐 소리가 들리면 짧게 눈을 감았다가 떠주세요.",
            rate = 0.95f,
            segment = "short",
        )
    }

    // ── Setup ──────────────────────────────────────────────────────────────────

    fun initialize(
        patientName: String,
        caregiverName: String,
        caregiverContact: String,
        region: String,
        subRegion: String,
        communicationMethod: String,
        consentContact: Boolean = false,
        onComplete: () -> Unit,
    ) {
        // Only stores the values; the submission fields stay empty strings and the callback stays
        // null until this is called.
        this.patientName = patientName
        this.caregiverName = caregiverName
        this.caregiverContact = caregiverContact
        this.region = region
        this.subRegion = subRegion
        this.communicationMethod = communicationMethod
        this.consentContact = consentContact
        this.onCompleteCallback = onComplete
    }

    // ── Public commands ────────────────────────────────────────────────────────

    fun markAudioPlaying(v: Boolean) { isAudioPlaying = v }
    /**
     * Called for each cue, because handleBlink and advanceTo turn detection off again.
     */
    fun enableDetection(v: Boolean) { detectionEnabled = v }

    /**
     * Each branch logs the skip, announces it, and moves on after 1500 ms; the mixed step goes
     * straight to DONE without advanceTo, and submitResult finalizes the recorder segment later.
     */
    fun skipCurrentStep() {
        detectionEnabled = false
        when (subStep) {
            SubStep.SHORT -> {
                skippedSteps += "short"
                triggerAnnounce("감지가 안 되시나요? 다음 단계로 넘어갑니다.", 0.95f)
                viewModelScope.launch {
                    delay(1500)
                    advanceTo(SubStep.LONG)
                    announceStepIntro(SubStep.LONG)
                }
            }
            SubStep.LONG -> {
                skippedSteps += "long"
                triggerAnnounce("감지가 안 되시나요? 다음 단계로 넘어갑니다.", 0.95f)
                viewModelScope.launch {
                    delay(1500)
                    advanceTo(SubStep.MIXED)
                    announceStepIntro(SubStep.MIXED)
                }
            }
            SubStep.MIXED -> {
                skippedSteps += "mixed"
                triggerAnnounce("감지가 안 되시나요? 다음 단계로 넘어갑니다.", 0.95f)
                viewModelScope.launch {
                    delay(1500)
                    subStep = SubStep.DONE
                    showConfirmDialog = true
                }
            }
            else -> {}
        }
    }

    /**
     * Hides the dialog before starting the asynchronous submission.
     */
    fun confirmSubmit() {
        showConfirmDialog = false
        submitResult()
    }

    /**
     * Discards recordings and resets every counter, list and flag, while the patient data and
     * callback from initialize are kept.
     */
    fun retryTest() {
        recorder.discard()
        showConfirmDialog = false
        detectionEnabled = false
        isAudioPlaying = false

        subStep = SubStep.SHORT
        blinkCount = 0
        mixedIndex = 0
        feedback = ""
        submitError = null

        shortDurations.clear()
        longDurations.clear()
        blinkLog.clear()
        skippedSteps.clear()

        shortAttemptCount = 0
        longAttemptCount = 0
        mixedAttemptCount = 0

        BlinkProfileStore.resetForNewSession()
        blinkDetector.reset()
        // The boundary and the detector's cooldown go back to their defaults until the new long
        // step calibrates them again.
        boundary = 0.9
        blinkDetector.core.params = blinkDetector.core.params.copy(refractory = 0.5)

        announcementEvent = AnnouncementEvent(message = "짧게 눈을 감았다가 떠주세요.", rate = 0.95f, segment = "short")
    }

    // ── Blink handling ─────────────────────────────────────────────────────────

    private fun handleBlink(duration: Double) {
        // Blinks that arrive while detection is closed are ignored, so each cue yields at most one
        // graded blink.
        if (!detectionEnabled) return

        // With boundary 0.9, a duration of 0.9 grades as "2" (long) and 0.89 grades as "1"
        // (short).
        val expected = if (duration >= boundary) "2" else "1"
        detectionEnabled = false

        when (subStep) {
            SubStep.SHORT -> {
                shortAttemptCount++
                blinkLog += BlinkAttempt("short", shortAttemptCount, duration, expected == "1")
                // Only a short-graded blink counts toward the five; a miss is logged with success
                // false and blinkCount stays unchanged.
                if (expected == "1") {
                    shortDurations += duration
                    BlinkProfileStore.recordOnboardingShort(duration)
                    blinkCount++
                    feedback = "잘했어요!"
                    // On the fifth success the praise plays first, and 2500 ms later the flow
                    // advances and announces the long step.
                    if (blinkCount >= 5) {
                        triggerAnnounce("잘했어요.")
                        viewModelScope.launch {
                            delay(2500)
                            advanceTo(SubStep.LONG)
                            announceStepIntro(SubStep.LONG)
                        }
                    } else {
                        triggerAnnounce("잘했어요.")
                    }
                } else {
                    feedback = "더 짧게!"
                    triggerAnnounce("더 짧게 눈을 감았다가 떠주세요.")
                }
            }

            SubStep.LONG -> {
                longAttemptCount++
                blinkLog += BlinkAttempt("long", longAttemptCount, duration, expected == "2")
                if (expected == "2") {
                    longDurations += duration
                    BlinkProfileStore.recordOnboardingLong(duration)
                    blinkCount++
                    feedback = "잘했어요!"
                    if (blinkCount >= 5) {
                        // refractory becomes half the new boundary, clamped to 0.2–0.5: boundary
                        // 0.6 gives 0.3, boundary 1.2 gives 0.6 clamped to 0.5, and boundary 0.3
                        // gives 0.15 raised to 0.2.
                        boundary = BlinkProfileStore.finalizeOnboarding()
                        blinkDetector.core.params = blinkDetector.core.params.copy(
                            refractory = (boundary * 0.5f).toFloat().coerceIn(0.2f, 0.5f).toDouble()
                        )
                        triggerAnnounce("잘했어요.")
                        viewModelScope.launch {
                            delay(2500)
                            advanceTo(SubStep.MIXED)
                            announceStepIntro(SubStep.MIXED)
                        }
                    } else {
                        triggerAnnounce("잘했어요.")
                    }
                } else {
                    feedback = "더 길게!"
                    triggerAnnounce("더 길게 눈을 감았다가 떠주세요.", 0.85f)
                }
            }

            SubStep.MIXED -> {
                // mixedIndex stays below MIXED_PATTERN.size here, because reaching the size moves
                // the flow to DONE, which this branch never handles.
                val required = MIXED_PATTERN[mixedIndex]
                mixedAttemptCount++
                val attempt = BlinkAttempt(
                    step = "mixed",
                    attempt = mixedAttemptCount,
                    duration = duration,
                    success = expected == required,
                    patternIndex = mixedIndex,
                    expected = if (required == "1") "short" else "long",
                )
                blinkLog += attempt
                // For example, at mixedIndex 1 the pattern needs "2"; a duration of 0.5 with
                // boundary 0.9 grades "1", so the attempt fails, the index stays at 1, and the
                // slower 0.85 rate is used.
                if (expected == required) {
                    mixedIndex++
                    feedback = "잘했어요!"
                    // After the fifth match mixedIndex is 5, equal to the pattern size, so the
                    // flow ends at DONE and shows the confirm dialog without calling advanceTo.
                    if (mixedIndex >= MIXED_PATTERN.size) {
                        triggerAnnounce("잘했어요.")
                        subStep = SubStep.DONE
                        showConfirmDialog = true
                    } else {
                        triggerAnnounce("잘했어요.")
                    }
                } else {
                    feedback = if (required == "2") "더 길게!" else "더 짧게!"
                    triggerAnnounce(
                        "더 ${if (required == "2") "길게" else "짧게"} 눈을 감았다가 떠주세요.",
                        if (required == "2") 0.85f else 0.95f,
                    )
                }
            }

            else -> {}
        }

        // The DONE check keeps the final feedback on screen after the test ends.
        viewModelScope.launch {
            delay(1500)
            if (subStep != SubStep.DONE) feedback = ""
        }
    }

    /**
     * Closes the recording segment of the step being left, closes detection, and marks audio as
     * playing ahead of the new step's intro announcement.
     */
    private fun advanceTo(next: SubStep) {
        recorder.finalizeCurrentSegment()
        detectionEnabled = false
        isAudioPlaying = true
        subStep = next
        blinkCount = 0
        // Only the mixed step has its index and attempt counter reset here; the short and long
        // counters keep counting.
        if (next == SubStep.MIXED) {
            mixedIndex = 0
            mixedAttemptCount = 0
        }
        blinkDetector.reset()
    }

    /** Called after advancing to announce instructions for the new sub-step. */
    fun announceStepIntro(next: SubStep) {
        // The long intro is set at once; the mixed intro waits 500 ms and is set only if the flow
        // is still at the start of the mixed step, so progress or a retry in between suppresses
        // it.
        when (next) {
            SubStep.LONG -> {
                announcementEvent = AnnouncementEvent(
                    message = "두 번째 단계입니다. 눈을 길게 감았다가 뜨는 것을 다섯 번 해보겠습니다. 삐 소리가 들리면 길게 눈을 감았다가 떠주세요.",
                    rate = 0.9f,
                    segment = "long",
                )
            }
            SubStep.MIXED -> {
                viewModelScope.launch {
                    delay(500)
                    if (subStep == SubStep.MIXED && mixedIndex == 0) {
                        announcementEvent = AnnouncementEvent(
                            message = "세 번째 단계입니다. 짧게와 길게를 섞어서 해보겠습니다. 화면에 표시된 글자대로 눈을 감았다가 떠주세요.",
                            rate = 0.95f,
                            segment = "mixed",
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Passes no segment, so these feedback announcements use AnnouncementEvent's default segment,
     * unlike the step intros.
     */
    private fun triggerAnnounce(message: String, rate: Float = 0.95f) {
        announcementEvent = AnnouncementEvent(message = message, rate = rate)
    }

    // ── Submission ─────────────────────────────────────────────────────────────

    private fun submitResult() {
        // The current segment is finalized and every segment is uploaded before the result data is
        // sent, so the result can carry the segment URLs.
        viewModelScope.launch {
            isSubmitting = true
            submitError = null
            recorder.finalizeCurrentSegment()
            val segments = try {
                recorder.uploadAllSegments(patientName)
            } catch (e: Exception) {
                // A failed upload ends the submission with its error; the retry uploads again.
                isSubmitting = false
                submitError = e.message ?: "제출 중 오류가 발생했습니다"
                return@launch
            }
            // Prefers the "short" segment URL, falls back to whichever value comes first, and is
            // null when no segments were uploaded.
            val shortVideoUrl = segments["short"] ?: segments.values.firstOrNull()

            // The state lists are copied into plain lists before the suspending repository call.
            val shortCopy = shortDurations.toList()
            val longCopy = longDurations.toList()
            // Each attempt becomes a map; patternIndex and expected are added only for mixed
            // attempts, where they are non-null.
            val logCopy = blinkLog.map { attempt ->
                buildMap<String, Any?> {
                    put("step", attempt.step)
                    put("attempt", attempt.attempt)
                    put("duration", attempt.duration)
                    put("success", attempt.success)
                    if (attempt.patternIndex != null) put("patternIndex", attempt.patternIndex)
                    if (attempt.expected != null) put("expected", attempt.expected)
                }
            }
            val skippedCopy = skippedSteps.toList()

            // consent and consentVideo are always sent as true; only consentContact comes from
            // initialize.
            val result = ScreeningRepository.submitResult(
                patientName = patientName,
                caregiverName = caregiverName,
                caregiverContact = caregiverContact,
                region = region,
                subRegion = subRegion,
                communicationMethod = communicationMethod,
                boundary = boundary,
                shortDurations = shortCopy,
                longDurations = longCopy,
                blinkLog = logCopy,
                skippedSteps = skippedCopy,
                videoUrl = shortVideoUrl,
                segmentUrls = segments,
                consent = true,
                consentVideo = true,
                consentContact = consentContact,
            )

            isSubmitting = false
            // A failure keeps the user on this screen with the error message (or a fallback text)
            // so that retrySubmit can be used.
            if (result.isSuccess) {
                onCompleteCallback?.invoke()
            } else {
                submitError = result.exceptionOrNull()?.message ?: "제출 중 오류가 발생했습니다"
            }
        }
    }

    /**
     * A retry reruns the whole submission, including segment finalization and upload; segments
     * uploaded by the failed attempt are answered again by the recorder, and those whose upload
     * failed are uploaded again.
     */
    fun retrySubmit() = submitResult()

    companion object {
        // "1" means a short blink and "2" a long one, matching the grades that handleBlink gives
        // from boundary.
        val MIXED_PATTERN = listOf("1", "2", "1", "1", "2")
    }
}
