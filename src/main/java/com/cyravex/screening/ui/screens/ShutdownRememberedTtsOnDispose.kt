/*
 * Shuts down the given TextToSpeech engine when the Compose effect holding it is disposed.
 */
package com.cyravex.screening.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

internal class ShutdownRememberedTtsOnDispose(
    private val tts: TextToSpeech
) : DisposableEffectResult {
    override fun dispose() {
        tts.shutdown()
    }
}
