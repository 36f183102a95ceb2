// Stand-in for ML Kit (com.google.mlkit.vision.common), which no served package provides: an image
// to detect in, here a frame of the stand-in front camera (stubs/stubs/FrontCamera.kt).
package com.google.mlkit.vision.common

import stubs.CameraFrame

class InputImage private constructor(internal val frame: CameraFrame, val rotationDegrees: Int) {
    companion object {
        fun fromMediaImage(image: CameraFrame, rotationDegrees: Int) = InputImage(image, rotationDegrees)
    }
}
