/*
 * Holds one screening outcome with patient, caregiver and location details, a pass flag, and the
 * recorded short and long durations.
 */
package com.cyravex.screening.data

data class ScreeningResult(
    val patientName: String,
    val caregiverName: String,
    val caregiverContact: String,
    val region: String,
    val subRegion: String,
    val communicationMethod: String,
    val passed: Boolean,
    val dotDashBoundary: Double,
    val shortDurations: List<Double>,
    val longDurations: List<Double>,
    val deviceType: String = "android"
)
