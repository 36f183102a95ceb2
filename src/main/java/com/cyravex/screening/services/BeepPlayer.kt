/*
 * Synthesizes a short sine beep in memory, loads it whole into a static AudioTrack and starts it;
 * a marker on the last frame then frees the track and runs the caller's callback on the main
 * thread.
 */
package com.cyravex.screening.services

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import kotlin.math.PI
import kotlin.math.sin

/**
 * Generates exactly 120ms of a clean tone deterministically using AudioTrack.
 * Calls onComplete when done (~120ms later).
 */
object BeepPlayer {

    fun play(onComplete: () -> Unit = {}) {
        val sampleRate = 44100
        val toneMs = 120
        // Multiplying before dividing keeps the integer result exact: 44100 × 120 / 1000 = 5292
        // samples.
        val numSamples = (sampleRate * toneMs / 1000)
        val freq = 880.0   // Hz — clean A5 tone
        val amplitude = 0.45

        // Build sine wave with fade-in/out envelope to avoid click artifacts
        val samples = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate
            // 5ms fade in, 10ms fade out
            val envelope = minOf(1.0, minOf(t / 0.005, (0.12 - t) / 0.010))
            val raw = sin(2.0 * PI * freq * t) * envelope * amplitude
            // The peak of ±0.45 keeps the scaled value well inside the Short range.
            samples[i] = (raw * Short.MAX_VALUE).toInt().toShort()
        }

        val audioTrack = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(numSamples * 2)
            .setTransferMode(AudioTrack.MODE_STATIC)
            .build()

        audioTrack.write(samples, 0, numSamples)

        val handler = Handler(Looper.getMainLooper())
        // The marker sits on the final frame, so the listener fires only after the whole buffer
        // has played.
        audioTrack.setNotificationMarkerPosition(numSamples - 1)
        audioTrack.setPlaybackPositionUpdateListener(object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(track: AudioTrack) {
                track.release()
                // The callback is posted to the main looper, so onComplete always runs on the main
                // thread.
                handler.post { onComplete() }
            }
            override fun onPeriodicNotification(track: AudioTrack) {}
        }, handler)

        audioTrack.play()
    }
}
