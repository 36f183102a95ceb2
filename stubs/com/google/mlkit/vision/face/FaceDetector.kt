// Stand-in for ML Kit face detection (com.google.mlkit.vision.face), which no served package
// provides: reports the face that a stand-in camera frame holds (an empty list for none), with eye
// probabilities only when classification is on.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("This detector is already closed!"))
        val face = image.frame.face ?: return Tasks.forResult(emptyList())
        val classified = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        return Tasks.forResult(
            listOf(
                Face(
                    face.leftEyeOpenProbability.takeIf { classified },
                    face.rightEyeOpenProbability.takeIf { classified },
                    face.headEulerAngleY,
                )
            )
        )
    }

    fun close() {
        closed = true
    }
}

object FaceDetection {
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}
