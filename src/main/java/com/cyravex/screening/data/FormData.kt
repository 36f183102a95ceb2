/*
 * Holds the screening form's text fields; each defaults to empty, so FormData() is a blank form.
 */
package com.cyravex.screening.data

data class FormData(
    val patientName: String = "",
    val caregiverName: String = "",
    val caregiverContact: String = "",
    val region: String = "",
    val subRegion: String = "",
    val communicationMethod: String = ""
)
