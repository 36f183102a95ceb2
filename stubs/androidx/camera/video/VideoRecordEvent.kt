// Stand-in for CameraX video (androidx.camera.video): the event sent when a recording ends.
package androidx.camera.video

sealed class VideoRecordEvent {
    class Finalize internal constructor(val error: Int) : VideoRecordEvent() {
        fun hasError() = error != ERROR_NONE

        companion object {
            const val ERROR_NONE = 0
            const val ERROR_UNKNOWN = 1
            const val ERROR_NO_VALID_DATA = 8
        }
    }
}
