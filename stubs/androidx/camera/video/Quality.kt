// Stand-in for CameraX video (androidx.camera.video), which the registries do not serve: the
// stand-in recorder writes the camera's frame bytes whatever the quality.
package androidx.camera.video

class Quality private constructor() {
    companion object {
        val SD = Quality()
    }
}

class QualitySelector private constructor(val quality: Quality) {
    companion object {
        fun from(quality: Quality) = QualitySelector(quality)
    }
}
