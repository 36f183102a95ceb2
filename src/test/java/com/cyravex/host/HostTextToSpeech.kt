// Stand-in for the Robolectric host's speech engine (not app code): Robolectric never reports
// TextToSpeech as initialized, so this reports success once the main looper runs, as an engine
// that has bound would.
package com.cyravex.host

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

@Implements(TextToSpeech::class)
class HostTextToSpeech : ShadowTextToSpeech() {
    @Implementation
    override fun __constructor__(
        context: Context,
        listener: TextToSpeech.OnInitListener?,
        engine: String?,
        packageName: String?,
        useFallback: Boolean,
    ) {
        super.__constructor__(context, listener, engine, packageName, useFallback)
        Handler(Looper.getMainLooper()).post { listener?.onInit(TextToSpeech.SUCCESS) }
    }
}
