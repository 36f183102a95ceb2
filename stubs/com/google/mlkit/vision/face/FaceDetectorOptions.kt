// Stand-in for ML Kit face detection (com.google.mlkit.vision.face): detector settings.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(val classificationMode: Int) {
    /**
     * Only classification can be set here, while ML Kit's builder also sets landmark, contour and
     * performance modes.
     */
    class Builder {
        private var classificationMode = CLASSIFICATION_MODE_NONE

        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun build() = FaceDetectorOptions(classificationMode)
    }

    companion object {
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
    }
}
