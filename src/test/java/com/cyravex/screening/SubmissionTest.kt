/*
 * Runs BlinkDetectViewModel's submission and ScreenRecordingService's segment upload against the
 * Firebase and CameraX classes under stubs, which write under the app's files directory. Segments
 * are recorded by binding a recorder and calling FrontCamera.deliver, and each call adds
 * FrontCamera.FRAME_BYTES to the active segment's file. Writes are made to fail by placing a plain
 * file where the Storage or Firestore class needs a directory. The file is deleted before the next
 * retry.
 */
package com.cyravex.screening

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.camera.core.ImageAnalysis
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyravex.screening.services.ScreenRecordingService
import com.cyravex.screening.viewmodel.BlinkDetectViewModel
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.FrontCamera
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class SubmissionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each test has its own Application and files, but FirebaseApp is static and would keep an
     * earlier test's: the app starts it again for this one.
     */
    @Before
    fun startFirebaseForThisTest() {
        FirebaseApp.clearInstancesForTest()
        app.onCreate()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Binds [recorder] to the front camera stand-in, as the blink screen does. */
    private fun bind(recorder: ScreenRecordingService) {
        val owner = object : LifecycleOwner {
            // This registry is never moved to destroyed, so ProcessCameraProvider keeps the
            // binding for the whole test.
            override val lifecycle = LifecycleRegistry(this)
        }
        recorder.bind(owner, ImageAnalysis.Builder().build()) {}
        idle(10)
    }

    @Test
    fun aFailedUploadOrStoreShowsItsErrorAndRetryStoresEverySegmentOnceBothCanWrite() {
        var completed = 0
        val viewModel = BlinkDetectViewModel(app)
        // completed counts calls of the last argument. Below, it stays 0 through both failures and
        // becomes 1 once the store succeeds.
        viewModel.initialize("환자", "보호자", "010-1234-5678", "서울특별시", "강남구", "추측") { completed++ }
        bind(viewModel.recorder)
        listOf("short", "long", "mixed").forEach { segment ->
            viewModel.recorder.startSegment(segment)
            // Six frames give each segment 12,288 bytes, which is above the 10,240 that the other
            // test still uploads.
            repeat(6) { FrontCamera.deliver(null) }
        }
        // With a plain file at storage/screening, no directory can be made there. Copying a
        // segment under it then throws, and the error names the path.
        val storageBlocker = File(app.filesDir, "storage/screening").apply { parentFile!!.mkdirs(); writeText("") }
        // In the same way, the screenings collection directory cannot be made, which gives the
        // message checked below.
        val blocker = File(app.filesDir, "firestore/screenings").apply { parentFile!!.mkdirs(); writeText("") }
        viewModel.confirmSubmit()
        idle(1000)
        assertTrue(viewModel.submitError!!.contains("storage/screening"))
        assertEquals(false, viewModel.isSubmitting)
        storageBlocker.delete()
        viewModel.retrySubmit()
        idle(1000)
        assertEquals("Cannot write to collection screenings", viewModel.submitError)
        assertEquals(0, completed)
        blocker.delete()
        viewModel.retrySubmit()
        idle(1000)
        assertEquals(null, viewModel.submitError)
        assertEquals(1, completed)
        // blocker was deleted as a file and is now the collection directory made by the successful
        // add. single() also proves that the failed tries left no document.
        val doc = JSONObject(blocker.listFiles()!!.single().readText())
        val segments = doc.getJSONObject("segmentUrls")
        assertEquals(setOf("short", "long", "mixed"), segments.keys().asSequence().toSet())
        // The top-level videoUrl equals the short segment's URL.
        assertEquals(segments.getString("short"), doc.getString("videoUrl"))
        // Storage's URLs here are file: URIs of its copies, so each path must exist on disk.
        assertTrue(segments.keys().asSequence().all { File(Uri.parse(segments.getString(it)).path!!).exists() })
    }

    @Test
    fun smallSegmentsAreNotUploadedAndUploadedFilesAreDeleted() {
        val recorder = ScreenRecordingService(app)
        bind(recorder)
        recorder.startSegment("short")
        repeat(4) { FrontCamera.deliver(null) } // 8,192 bytes
        recorder.startSegment("long")
        repeat(5) { FrontCamera.deliver(null) } // 10,240 bytes
        var urls: Map<String, String> = emptyMap()
        // uploadAllSegments suspends, so it runs in a coroutine on MainScope, whose work the idle
        // below advances on the main looper.
        MainScope().launch { urls = recorder.uploadAllSegments("환자") }
        idle(1000)
        // The short segment, at 8,192 bytes, is skipped and the long one, at 10,240, is uploaded,
        // so the size cut lies between them.
        assertEquals(setOf("long"), urls.keys)
        // The stored copy keeps all five frames' bytes, which is 10,240 bytes.
        assertEquals(5L * FrontCamera.FRAME_BYTES, File(Uri.parse(urls["long"]).path!!).length())
        // Only the uploaded segment's cache file is checked for deletion here.
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.startsWith("seg_long") })
    }
}
