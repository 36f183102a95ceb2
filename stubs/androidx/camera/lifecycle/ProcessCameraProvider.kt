// Stand-in for CameraX (androidx.camera.lifecycle), which the registries do not serve: binds use
// cases to the stand-in front camera (stubs/stubs/FrontCamera.kt) until unbound or until the
// lifecycle owner is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.video.VideoCapture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import stubs.FrontCamera

class ProcessCameraProvider private constructor() {

    fun unbindAll() {
        FrontCamera.analysis = null
        FrontCamera.videoCapture = null
    }

    /**
     * The use cases are bound at once, whatever the owner's lifecycle state, and nothing is
     * returned. CameraX returns a Camera and runs the use cases only while the owner is started.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        useCases.forEach {
            when (it) {
                is ImageAnalysis -> FrontCamera.analysis = it
                is VideoCapture<*> -> FrontCamera.videoCapture = it
            }
        }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                if (useCases.any { it === FrontCamera.analysis }) FrontCamera.analysis = null
                if (useCases.any { it === FrontCamera.videoCapture }) FrontCamera.videoCapture = null
            }
        })
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            Futures.immediateFuture(instance)
    }
}
