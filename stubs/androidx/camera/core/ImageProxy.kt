// Stand-in for CameraX (androidx.camera.core): one frame of the stand-in front camera.
package androidx.camera.core

import stubs.CameraFrame

class ImageProxy(val image: CameraFrame?) {
    class ImageInfo(val rotationDegrees: Int)

    /** The front camera's frames arrive upright. */
    val imageInfo = ImageInfo(0)

    /** The frame holds no native buffer, so closing releases nothing. */
    fun close() {}
}
