/*
 * Closes the given face detector when the Compose effect that returned this result leaves
 * composition.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.face.FaceDetector

internal class FaceDetectorDisposable(
    private val faceDetector: FaceDetector
) : DisposableEffectResult {
    override fun dispose() {
        faceDetector.close()
    }
}
