/*
 * Calls shutdown on the wrapped TextToSpeech engine once its Compose effect is disposed.
 */
package com.cyravex.screening.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

internal class ShutdownTtsOnDispose(
    private val tts: TextToSpeech
) : DisposableEffectResult {
    override fun dispose() {
        tts.shutdown()
    }
}
