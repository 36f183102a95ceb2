/*
 * Writes one screening result to Firestore. submitResult builds a map of the form fields, the
 * timing lists, the blink log, the video links and the consent flags. It adds that map as a new
 * auto-id document in the screenings collection and suspends until the write completes.
 * runCatching catches any exception from building or writing and returns it as a failed Result, so
 * callers must check the Result rather than catch.
 */
package com.cyravex.screening.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Stores screening results as documents of the "screenings" collection.
 */
object ScreeningRepository {

    /**
     * Stores one document with every value passed, plus deviceType and passed (no step skipped).
     * Returns the new document's id, or the failure of the write.
     */
    suspend fun submitResult(
        patientName: String,
        caregiverName: String,
        caregiverContact: String,
        region: String,
        subRegion: String,
        communicationMethod: String,
        boundary: Double,
        shortDurations: List<Double>,
        longDurations: List<Double>,
        blinkLog: List<Map<String, Any?>>,
        skippedSteps: List<String>,
        videoUrl: String?,
        segmentUrls: Map<String, String>,
        consent: Boolean,
        consentVideo: Boolean,
        consentContact: Boolean,
    ): Result<String> = runCatching {
        // The keys are the stored field names. passed is derived from the skip list: an empty
        // skippedSteps gives true, and a single entry such as ["long"] gives false.
        val document = mapOf(
            "patientName" to patientName,
            "caregiverName" to caregiverName,
            "caregiverContact" to caregiverContact,
            "region" to region,
            "subRegion" to subRegion,
            "communicationMethod" to communicationMethod,
            "boundary" to boundary,
            "shortDurations" to shortDurations,
            "longDurations" to longDurations,
            "blinkLog" to blinkLog,
            "skippedSteps" to skippedSteps,
            "videoUrl" to videoUrl,
            "segmentUrls" to segmentUrls,
            "consent" to consent,
            "consentVideo" to consentVideo,
            "consentContact" to consentContact,
            "deviceType" to "android",
            "passed" to skippedSteps.isEmpty(),
        )
        // await() suspends on the Firestore Task. A failed write throws here and becomes
        // Result.failure; otherwise the generated document id is the success value.
        FirebaseFirestore.getInstance().collection("screenings").add(document).await().id
    }
}
