/*
 * Runs the blink test screen. It hands the form and consent to BlinkDetectViewModel, asks for the
 * camera, and wires three feeds into the view model. Camera frames pass through ML Kit face
 * detection with eye classification into a FaceDetectionCallback, which updates the face indicator
 * and the view model's blinkDetector; the recorder binds that analysis and reports when it is
 * bound. Announcement events are spoken by TextToSpeech only once speech is initialized and the
 * camera is bound. The rest of the screen renders view-model state: titles, counts, the mixed
 * pattern, feedback, submission status and the end dialog.
 */
package com.cyravex.screening.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageAnalysis
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cyravex.screening.data.FormData
import com.cyravex.screening.ui.components.OutlineRectButton
import com.cyravex.screening.ui.components.PrimaryRectButton
import com.cyravex.screening.ui.theme.SuccessGreen
import com.cyravex.screening.ui.theme.WarningOrange
import com.cyravex.screening.viewmodel.BlinkDetectViewModel
import com.cyravex.screening.viewmodel.SubStep
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.Locale

@Composable
fun BlinkDetectScreen(
    form: FormData,
    consentContact: Boolean,
    onComplete: () -> Unit,
    viewModel: BlinkDetectViewModel = viewModel(),
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the view model, so initialize runs once for each view-model instance rather than on
    // every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.initialize(
            form.patientName, form.caregiverName, form.caregiverContact, form.region,
            form.subRegion, form.communicationMethod, consentContact, onComplete
        )
    }

    // The initial value comes from the current grant, so a user who already allowed the camera is
    // not prompted; the launcher result updates it later.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { hasCameraPermission = it }
    // Runs once on first composition and asks only when the camera is not yet granted. A denial
    // leaves the flag false, and the button further down can ask again.
    LaunchedEffect(Unit) {
        if (!hasCameraPermission) permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // Camera frames go to the face detector, and its faces to the blink detector.
    var faceVisible by remember { mutableStateOf(false) }
    var cameraBound by remember { mutableStateOf(false) }
    // The analysis pipeline exists only while permission is held. If the flag turns false, this
    // effect leaves composition and its disposable result runs.
    if (hasCameraPermission) {
        // Keyed on the lifecycle owner: a new owner rebuilds the detector and rebinds the
        // recorder, and the previous effect's FaceDetectorDisposable is disposed.
        DisposableEffect(lifecycleOwner) {
            val faceDetector = FaceDetection.getClient(
                FaceDetectorOptions.Builder()
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .build()
            )
            val callback = FaceDetectionCallback({ faceVisible = it }, viewModel.blinkDetector)
            val imageAnalysis = ImageAnalysis.Builder().build()
            // Analysis runs on the main executor, so the callback's state writes happen on the
            // main thread. Each ImageProxy must be closed to let the next frame through. A frame
            // without an image closes at once; any other frame closes when detection completes,
            // whether it succeeded or failed.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context)) { imageProxy ->
                val mediaImage = imageProxy.image
                if (mediaImage == null) {
                    imageProxy.close()
                } else {
                    faceDetector.process(InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees))
                        .addOnSuccessListener { faces -> callback(faces) }
                        .addOnCompleteListener { imageProxy.close() }
                }
            }
            // cameraBound turns true only from the recorder's bind callback, and it gates speech
            // below.
            viewModel.recorder.bind(lifecycleOwner, imageAnalysis) { cameraBound = true }
            FaceDetectorDisposable(faceDetector)
        }
    }

    // Announcements are spoken once the camera is bound, so a segment started after one records.
    var ttsReady by remember { mutableStateOf(false) }
    // remember keeps one engine for the composition. ttsReady becomes true only if initialization
    // reports SUCCESS, so a failed engine never speaks.
    val tts = remember {
        TextToSpeech(context) { status -> ttsReady = status == TextToSpeech.SUCCESS }
    }
    DisposableEffect(tts) { ShutdownTtsOnDispose(tts) }
    val event = viewModel.announcementEvent
    // Re-runs when a new event arrives or when either gate opens, so an event posted before the
    // engine or camera is ready is spoken as soon as both are. QUEUE_FLUSH cuts off anything still
    // being spoken, and the event's seq becomes the utterance id that the listener receives.
    LaunchedEffect(event, ttsReady, cameraBound) {
        if (event != null && ttsReady && cameraBound) {
            tts.language = Locale.KOREAN
            tts.setSpeechRate(event.rate)
            tts.setOnUtteranceProgressListener(AnnouncementListener(event, viewModel))
            // Set before speak so the view model already sees audio as playing when the listener's
            // first callback arrives.
            viewModel.markAudioPlaying(true)
            tts.speak(event.message, TextToSpeech.QUEUE_FLUSH, null, event.seq.toString())
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The when is an exhaustive expression over SubStep, so adding a step value requires a
        // title here.
        val step = viewModel.subStep
        Text(
            when (step) {
                SubStep.SHORT -> "1단계 · 짧게 깜빡이기"
                SubStep.LONG -> "2단계 · 길게 깜빡이기"
                SubStep.MIXED -> "3단계 · 섞어서 깜빡이기"
                SubStep.DONE -> "테스트 완료"
            },
            color = LabelColor,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        // In MIXED and DONE the counter shows progress through the five-entry pattern, for example
        // "2 / 5" after two pattern blinks. Otherwise it shows the blinks counted in the current
        // step.
        Text(
            if (step == SubStep.MIXED || step == SubStep.DONE) "${viewModel.mixedIndex} / 5"
            else "${viewModel.blinkCount} / 5",
            color = SecondaryLabel,
            fontSize = 17.sp
        )
        if (step == SubStep.MIXED) {
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pattern code becomes a chip, with "1" labeled short and any other code
                // labeled long. Entries before mixedIndex get blue text, the entry at mixedIndex
                // is filled blue, and later entries stay grey.
                BlinkDetectViewModel.MIXED_PATTERN.forEachIndexed { index, code ->
                    val current = index == viewModel.mixedIndex
                    Text(
                        if (code == "1") "짧게" else "길게",
                        color = if (current) Color.White else if (index < viewModel.mixedIndex) BlueAccent else SecondaryLabel,
                        fontSize = 15.sp,
                        fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (current) BlueAccent else Color(0xFFF2F2F7))
                            .padding(horizontal = 10.dp, vertical = 6.dp)
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // getOrElse yields an empty code once mixedIndex runs past the pattern, so the large
            // prompt goes blank instead of throwing.
            val currentCode = BlinkDetectViewModel.MIXED_PATTERN.getOrElse(viewModel.mixedIndex) { "" }
            // The target pairs the index with the code, so two equal codes in a row still animate
            // as a change. For example, the pattern indices 2 and 3 are both short.
            AnimatedContent(
                targetState = viewModel.mixedIndex to currentCode,
                transitionSpec = SpringFadeScaleTransition,
                label = "mixedTarget"
            ) { (_, code) ->
                Text(
                    when (code) { "1" -> "짧게"; "2" -> "길게"; else -> "" },
                    color = LabelColor,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(28.dp))
        // AnimatedContent compares targets by equality, so setting the same feedback string again
        // produces no transition.
        AnimatedContent(
            targetState = viewModel.feedback,
            transitionSpec = FadeScaleTransition,
            label = "feedback"
        ) { text ->
            Text(text, color = BlueAccent, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(28.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(if (faceVisible) SuccessGreen else WarningOrange)
            )
            Spacer(Modifier.size(8.dp))
            Text(
                if (faceVisible) "얼굴이 인식되었습니다" else "얼굴이 보이지 않습니다",
                color = SecondaryLabel,
                fontSize = 15.sp
            )
        }
        // Shown only while the camera is denied; the button launches the permission request again.
        if (!hasCameraPermission) {
            Spacer(Modifier.height(20.dp))
            Text("카메라 권한이 필요합니다", color = LabelColor, fontSize = 15.sp)
            TextButton(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                Text("권한 허용")
            }
        }
        Spacer(Modifier.weight(1f))
        if (viewModel.isSubmitting) {
            CircularProgressIndicator(color = BlueAccent)
            Spacer(Modifier.height(8.dp))
            Text("제출 중...", color = SecondaryLabel, fontSize = 15.sp)
        }
        // A submit error shows its message and a retry that calls retrySubmit; this is separate
        // from restarting the test in the dialog.
        viewModel.submitError?.let { error ->
            Text(error, color = Color(0xFFFF3B30), fontSize = 15.sp)
            Spacer(Modifier.height(12.dp))
            PrimaryRectButton(text = "다시 제출", onClick = { viewModel.retrySubmit() })
        }
        if (step != SubStep.DONE) {
            OutlineRectButton(text = "건너뛰기", onClick = { viewModel.skipCurrentStep() })
        }
    }

    // onDismissRequest does nothing, so tapping outside or pressing Back leaves the dialog open;
    // the user must either submit or restart.
    if (viewModel.showConfirmDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("테스트가 끝났습니다", fontWeight = FontWeight.Bold) },
            text = { Text("결과를 제출할까요? 처음부터 다시 할 수도 있습니다.") },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmSubmit() }) { Text("제출", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.retryTest() }) { Text("다시") }
            }
        )
    }
}
