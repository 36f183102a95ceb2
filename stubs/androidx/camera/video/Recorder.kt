// Stand-in for CameraX video (androidx.camera.video): while a recording runs, the image bytes of
// every frame the stand-in front camera delivers are appended to its output file; stop() sends
// VideoRecordEvent.Finalize.
package androidx.camera.video

import android.content.Context
import androidx.core.util.Consumer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class Recorder private constructor() {
    class Builder {
        /**
         * The quality selector is ignored here, while CameraX uses it to pick the recording's
         * resolution.
         */
        fun setQualitySelector(qualitySelector: QualitySelector) = this
        fun build() = Recorder()
    }

    private var active: Recording? = null

    fun prepareRecording(context: Context, options: FileOutputOptions) = PendingRecording(this, options.file)

    internal fun start(recording: Recording) {
        check(active == null) { "A recording is already in progress" }
        active = recording
    }

    internal fun finished(recording: Recording) {
        if (active === recording) active = null
    }

    internal fun write(bytes: ByteArray) {
        active?.write(bytes)
    }
}

class PendingRecording internal constructor(private val recorder: Recorder, private val file: File) {
    fun start(executor: Executor, listener: Consumer<VideoRecordEvent>): Recording =
        Recording(recorder, file, executor, listener).also { recorder.start(it) }
}

class Recording internal constructor(
    private val recorder: Recorder,
    file: File,
    private val executor: Executor,
    private val listener: Consumer<VideoRecordEvent>,
) {
    private val out = FileOutputStream(file)
    private var written = 0L
    private var error = VideoRecordEvent.Finalize.ERROR_NONE
    private var stopped = false

    internal fun write(bytes: ByteArray) {
        try {
            out.write(bytes)
            written += bytes.size
        } catch (e: IOException) {
            error = VideoRecordEvent.Finalize.ERROR_UNKNOWN
        }
    }

    fun stop() {
        if (stopped) return
        stopped = true
        recorder.finished(this)
        out.close()
        if (error == VideoRecordEvent.Finalize.ERROR_NONE && written == 0L) {
            error = VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA
        }
        val event = VideoRecordEvent.Finalize(error)
        // Only Finalize reaches the listener here, while CameraX also sends it Start and Status
        // events during a recording.
        executor.execute { listener.accept(event) }
    }
}
