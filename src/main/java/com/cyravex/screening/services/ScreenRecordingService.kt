package com.cyravex.screening.services

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await
import java.io.File

/**
 * Records each test segment to its own file.
 * After the test, all segment files are uploaded to Firebase Storage.
 */
class ScreenRecordingService(private val context: Context) {

    private var videoCapture: VideoCapture<Recorder>? = null
    private var currentRecording: Recording? = null
    private var currentSegment: String? = null
    private val segmentFiles = mutableMapOf<String, File>()
    private val uploadedUrls = mutableMapOf<String, String>()

    /**
     * If binding with video fails, the camera is rebound with analysis only and videoCapture stays
     * null, so startSegment records nothing. onBound runs on the main executor in both cases.
     */
    fun bind(lifecycleOwner: LifecycleOwner, imageAnalysis: ImageAnalysis, onBound: () -> Unit) {
        val recorder = Recorder.Builder()
            .setQualitySelector(QualitySelector.from(Quality.SD))
            .build()
        val newVC = VideoCapture.withOutput(recorder)

        ProcessCameraProvider.getInstance(context).also { f ->
            f.addListener({
                try {
                    val provider = ProcessCameraProvider.getInstance(context).get()
                    // Clears earlier use cases so the front camera can be bound again.
                    provider.unbindAll()
                    provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, imageAnalysis, newVC)
                    videoCapture = newVC
                } catch (e: Exception) {
                    try {
                        val provider = ProcessCameraProvider.getInstance(context).get()
                        provider.unbindAll()
                        provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, imageAnalysis)
                    } catch (e2: Exception) { e2.printStackTrace() }
                    videoCapture = null
                }
                onBound()
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /** Finalizes the current segment and starts recording the given one */
    @SuppressLint("MissingPermission")
    fun startSegment(segment: String) {
        // The previous segment is stopped even when no video capture exists.
        finalizeCurrentSegment()
        val vc = videoCapture ?: return
        // The timestamp keeps a re-recorded segment from writing over a file that is still
        // finalizing.
        val outputFile = File(context.cacheDir, "seg_${segment}_${System.currentTimeMillis()}.mp4")
        currentSegment = segment

        currentRecording = vc.output
            .prepareRecording(context, FileOutputOptions.Builder(outputFile).build())
            .start(ContextCompat.getMainExecutor(context)) { event ->
                if (event is VideoRecordEvent.Finalize) {
                    // Errored files, and files of 10,000 bytes or less, are not kept. For a
                    // repeated segment, the latest finalized file replaces the earlier map entry.
                    if (!event.hasError() && outputFile.length() > 10_000) {
                        segmentFiles[segment] = outputFile
                    }
                }
            }
    }

    /** Stops the current segment recording */
    fun finalizeCurrentSegment() {
        currentRecording?.stop()
        currentRecording = null
        currentSegment = null
    }

    /**
     * Upload all segment files to Firebase Storage. Returns map of segment → download URL,
     * including segments uploaded by an earlier call of the same run. A failed sign-in is thrown,
     * and a failed upload once the other segments are tried; files not uploaded stay for the next
     * call.
     */
    suspend fun uploadAllSegments(patientName: String): Map<String, String> {
        finalizeCurrentSegment()
        // Finalize arrives asynchronously on the main executor. A segment whose event comes after
        // this wait is not uploaded.
        delay(800)   // allow last finalize event to fire

        if (segmentFiles.isEmpty()) return uploadedUrls.toMap()

        // Ensure anonymous auth
        if (FirebaseAuth.getInstance().currentUser == null) {
            // If sign-in fails, its error is thrown and the files stay in segmentFiles.
            FirebaseAuth.getInstance().signInAnonymously().await()
        }

        // One timestamp is shared by every segment of this upload.
        val timestamp = System.currentTimeMillis()
        var uploadError: Exception? = null

        segmentFiles.forEach { (segment, file) ->
            if (!file.exists() || file.length() < 10_000) return@forEach
            val storageRef = FirebaseStorage.getInstance()
                .reference.child("screening/screening_${patientName}_${segment}_${timestamp}.mp4")
            try {
                storageRef.putFile(Uri.fromFile(file)).await()
                val downloadUrl = storageRef.downloadUrl.await()
                uploadedUrls[segment] = downloadUrl.toString()
                // Only an uploaded file is deleted; a failed one is kept for the next call.
                file.delete()
            } catch (e: Exception) { uploadError = e }
        }

        uploadError?.let { throw it }
        segmentFiles.clear()
        return uploadedUrls.toMap()
    }

    fun discard() {
        currentRecording?.stop()
        currentRecording = null
        currentSegment = null
        segmentFiles.values.forEach { it.delete() }
        segmentFiles.clear()
        uploadedUrls.clear()
    }
}
