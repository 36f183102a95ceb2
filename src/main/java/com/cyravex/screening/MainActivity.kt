/*
 * Hosts the Compose UI: it enables edge-to-edge drawing, then sets content to the app theme around
 * a Surface that holds NavGraph, so screens reached through NavGraph use that theme.
 */
package com.cyravex.screening

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.cyravex.screening.navigation.NavGraph
import com.cyravex.screening.ui.theme.CyravexScreeningTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CyravexScreeningTheme {
                // fillMaxSize makes the Surface cover the whole window, so its background sits
                // behind all NavGraph content.
                Surface(modifier = Modifier.fillMaxSize()) {
                    NavGraph()
                }
            }
        }
    }
}
