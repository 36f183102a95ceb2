// Stand-in for CameraX (androidx.camera.core): hands each frame of the stand-in front camera to the
// analyzer on its executor.
package androidx.camera.core

import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun build() = ImageAnalysis()
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    internal fun deliver(image: ImageProxy) {
        val analyzer = analyzer ?: return image.close()
        executor?.execute { analyzer.analyze(image) }
    }
}
