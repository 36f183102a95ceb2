// Stand-in for CameraX (androidx.camera.core): the only camera is the stand-in front camera.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}
