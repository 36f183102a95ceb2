/*
 * Releases the given ExoPlayer when the owning Compose effect is disposed, freeing its playback
 * resources.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
