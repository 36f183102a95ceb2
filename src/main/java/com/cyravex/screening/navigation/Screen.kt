package com.cyravex.screening.navigation

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class Screen(val route: String) {
    object Intro : Screen("intro")
    object Consent : Screen("consent")
    object Form : Screen("form/{consentContact}") {
        fun createRoute(consentContact: Boolean) = "form/$consentContact"
    }
    object BlinkDetect : Screen(
        "blink_detect/{patientName}/{caregiverName}/{caregiverContact}/{region}/{subRegion}/{communicationMethod}/{consentContact}"
    ) {
        /**
         * The Boolean is appended unencoded because "true" and "false" contain no reserved
         * characters.
         */
        fun createRoute(
            patientName: String,
            caregiverName: String,
            caregiverContact: String,
            region: String,
            subRegion: String,
            communicationMethod: String,
            consentContact: Boolean = false
        ) = "blink_detect/${
            patientName.encode()}/${caregiverName.encode()}/${
            caregiverContact.encode()}/${
            region.encode()}/${
            subRegion.encode()}/${
            communicationMethod.encode()}/$consentContact"

        /**
         * URLEncoder uses form encoding, so "/" becomes %2F and a value cannot split the route.
         * Spaces, which it turns into "+", are sent as %20 instead: Navigation decodes the
         * arguments' %-escapes on arrival but leaves "+" as it is.
         */
        private fun String.encode() = URLEncoder.encode(this, StandardCharsets.UTF_8.toString()).replace("+", "%20")
    }
    object Complete : Screen("complete")
}
