/*
 * Defines the app's screen flow as a Compose navigation graph: intro, consent, form, blink
 * detection, then completion. Data moves forward only through route arguments. The consent
 * screen's contact choice becomes a Boolean argument of the form route. The form values plus that
 * flag become arguments of the blink route, where they are rebuilt into a FormData. Completion
 * trims the back stack so Back cannot return into a finished test, and the done button clears the
 * whole graph before showing the intro again.
 */
package com.cyravex.screening.navigation

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cyravex.screening.data.FormData
import com.cyravex.screening.ui.screens.BlinkDetectScreen
import com.cyravex.screening.ui.screens.CompleteScreen
import com.cyravex.screening.ui.screens.ConsentScreen
import com.cyravex.screening.ui.screens.FormScreen
import com.cyravex.screening.ui.screens.IntroScreen

@Composable
fun NavGraph() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Screen.Intro.route) {
        composable(Screen.Intro.route) {
            IntroScreen(onStart = { navController.navigate(Screen.Consent.route) })
        }
        composable(Screen.Consent.route) {
            ConsentScreen(
                onBack = { navController.popBackStack() },
                onAgree = { contact -> navController.navigate(Screen.Form.createRoute(contact)) }
            )
        }
        // consentContact is declared BoolType so Navigation parses it from the route text; a
        // missing arguments bundle falls back to false.
        composable(
            Screen.Form.route,
            arguments = listOf(navArgument("consentContact") { type = NavType.BoolType })
        ) { entry ->
            val consentContact = entry.arguments?.getBoolean("consentContact") ?: false
            // When the "기타" choice is picked, the free-text entry replaces it, so only one
            // communication string travels to the blink route.
            FormScreen(
                onBack = { navController.popBackStack() },
                consentContact = consentContact,
                onNext = { patientName, caregiverName, caregiverContact, region, subRegion, communication, otherCommunication ->
                    navController.navigate(
                        Screen.BlinkDetect.createRoute(
                            patientName, caregiverName, caregiverContact, region, subRegion,
                            if (communication == "기타") otherCommunication else communication, consentContact
                        )
                    )
                }
            )
        }
        composable(
            Screen.BlinkDetect.route,
            arguments = listOf(navArgument("consentContact") { type = NavType.BoolType })
        ) { entry ->
            // Navigation has already decoded the arguments.
            val args = entry.arguments ?: Bundle()
            // Missing string arguments become empty strings rather than null, so FormData always
            // receives six non-null values in constructor order.
            fun arg(name: String) = args.getString(name).orEmpty()
            // onComplete pops everything above the intro before pushing Complete, so Back from the
            // completion screen lands on the intro, not on the finished test.
            BlinkDetectScreen(
                form = FormData(
                    arg("patientName"), arg("caregiverName"), arg("caregiverContact"),
                    arg("region"), arg("subRegion"), arg("communicationMethod")
                ),
                consentContact = args.getBoolean("consentContact"),
                onComplete = {
                    navController.navigate(Screen.Complete.route) { popUpTo(Screen.Intro.route) }
                }
            )
        }
        composable(Screen.Complete.route) {
            CompleteScreen(onDone = {
                navController.navigate(Screen.Intro.route) {
                    // Popping inclusively up to the graph id empties the back stack, so the new
                    // intro is the only entry left.
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            })
        }
    }
}
