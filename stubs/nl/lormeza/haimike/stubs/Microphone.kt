// Stand-in for the device's microphone: Robolectric's MediaRecorder writes nothing, so this shadow
// writes what is "spoken" into the file the app records to once recording starts, and fails as a
// device does when the microphone is busy or nothing was heard. Use it with
// @Config(shadows = [Microphone::class]).
package nl.lormeza.haimike.stubs

import android.media.MediaRecorder
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    init {
        latest = this
    }

    @Implementation
    override fun start() {
        if (busy) throw IllegalStateException("Microphone in use")
        super.start()
        // Unlike a real MediaRecorder, which writes encoded audio in its output format while
        // recording, this writes the speech string as plain text, all at once, when recording
        // starts.
        File(outputPath).writeText(speech)
    }

    @Implementation
    override fun stop() {
        if (speech.isEmpty()) throw RuntimeException("stop failed: no audio received")
        super.stop()
    }

    companion object {
        /** What the microphone hears; empty is a silent room. */
        var speech = ""

        /** True while another app holds the microphone. */
        var busy = false

        /** The shadow of the newest MediaRecorder, to read its state. */
        var latest: Microphone? = null
    }
}
