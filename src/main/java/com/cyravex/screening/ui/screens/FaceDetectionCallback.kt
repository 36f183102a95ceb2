/*
 * Adapts a face list from detection into two outputs: a found or not-found flag, always sent
 * first, then the detector update.
 */
package com.cyravex.screening.ui.screens

import com.google.mlkit.vision.face.Face
import com.cyravex.screening.detection.BlinkDetector

/**
 * ML Kit 人脸检测结果回调，同时向 BlinkDetector 喂入眼睛开合和头部姿态数据。
 */
internal class FaceDetectionCallback(
    private val onFaceDetected: (Boolean) -> Unit,
    private val blinkDetector: BlinkDetector
) : (List<Face>) -> Unit {
    override fun invoke(faces: List<Face>) {
        // Only the first face is used, so with several faces the rest are ignored; an empty list
        // reports false and skips the detector.
        val face = faces.firstOrNull()
        onFaceDetected(face != null)
        when (face) {
            null -> {}
            else -> blinkDetector.process(
                face.leftEyeOpenProbability,
                face.rightEyeOpenProbability,
                face.headEulerAngleY
            )
        }
    }
}
