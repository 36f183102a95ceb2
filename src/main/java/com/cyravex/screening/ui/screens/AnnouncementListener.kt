/*
 * Reacts to the end of a speech utterance: success may start a recorder segment and play a beep,
 * and both success and error end by clearing the audio flag and re-enabling detection.
 */
package com.cyravex.screening.ui.screens

import android.speech.tts.UtteranceProgressListener
import com.cyravex.screening.services.BeepPlayer
import com.cyravex.screening.viewmodel.AnnouncementEvent
import com.cyravex.screening.viewmodel.BlinkDetectViewModel

/**
 * 语音播报完毕回调。
 *
 * 若 [AnnouncementEvent.segment] 非空则开始该片段，再播提示音，
 * 提示音结束后标记音频播放完毕并重新启用检测。
 */
internal class AnnouncementListener(
    private val event: AnnouncementEvent,
    private val viewModel: BlinkDetectViewModel
) : UtteranceProgressListener() {
    override fun onStart(id: String?) {}

    /**
     * Skips the segment and beep but resets the same two flags, so a failed utterance does not
     * leave detection switched off.
     */
    override fun onError(id: String?) {
        viewModel.markAudioPlaying(false)
        viewModel.enableDetection(true)
    }

    override fun onDone(id: String?) {
        event.segment?.let { viewModel.recorder.startSegment(it) }
        BeepPlayer.play {
            viewModel.markAudioPlaying(false)
            viewModel.enableDetection(true)
        }
    }
}
