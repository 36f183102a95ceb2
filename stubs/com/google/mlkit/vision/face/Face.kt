// Stand-in for ML Kit face detection (com.google.mlkit.vision.face), which no served package
// provides: a face in a camera frame. Eye probabilities are null when not classified.
package com.google.mlkit.vision.face

class Face(
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?,
    val headEulerAngleY: Float,
)
