// Stand-in for the device's front camera, the hardware side of the CameraX stand-ins in
// stubs/androidx/camera: what is fed here reaches the ImageAnalysis and the video Recorder that
// ProcessCameraProvider bound. This is the one public entry for feeding camera frames.
package stubs

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import com.google.mlkit.vision.face.Face

/** One camera frame: the face in view (null for none) and its image bytes. */
class CameraFrame(val face: Face?, val bytes: ByteArray)

object FrontCamera {
    /** Size of every frame's image. */
    const val FRAME_BYTES = 2048

    internal var analysis: ImageAnalysis? = null
    internal var videoCapture: VideoCapture<*>? = null

    /** The camera sees [face] (null: no face) for one frame. */
    fun deliver(face: Face?) {
        val frame = CameraFrame(face, ByteArray(FRAME_BYTES) { (it % 251).toByte() })
        (videoCapture?.output as? Recorder)?.write(frame.bytes)
        analysis?.deliver(ImageProxy(frame))
    }
}
