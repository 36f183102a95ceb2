// Stand-in for the Robolectric host's audio device (not app code): accepts 16-bit PCM writes,
// which Robolectric leaves unshadowed, and after play() delivers the notification marker once the
// written samples would have played.
package com.cyravex.host

import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.ref.WeakReference

@Implements(AudioTrack::class)
class HostAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var samplesWritten = 0

    @Implementation
    protected fun native_write_short(data: ShortArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
        samplesWritten += size
        return size
    }

    @Implementation
    override fun play() {
        super.play()
        val playMs = samplesWritten * 1000L / track.sampleRate
        Handler(Looper.getMainLooper()).postDelayed({
            ReflectionHelpers.callStaticMethod<Unit>(
                AudioTrack::class.java, "postEventFromNative",
                ClassParameter.from(Any::class.java, WeakReference(track)),
                ClassParameter.from(Int::class.javaPrimitiveType, 3), // NATIVE_EVENT_MARKER
                ClassParameter.from(Int::class.javaPrimitiveType, 0),
                ClassParameter.from(Int::class.javaPrimitiveType, 0),
                ClassParameter.from(Any::class.java, null),
            )
        }, playMs)
    }
}
