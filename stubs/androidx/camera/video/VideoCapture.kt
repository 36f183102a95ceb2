// Stand-in for CameraX video (androidx.camera.video): the video use case bound to the stand-in
// front camera, whose frames go to its output.
package androidx.camera.video

import androidx.camera.core.UseCase

class VideoCapture<T> private constructor(val output: T) : UseCase() {
    companion object {
        fun <T> withOutput(output: T) = VideoCapture(output)
    }
}
