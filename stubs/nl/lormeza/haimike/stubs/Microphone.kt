// Stand-in for the device's microphone: Robolectric's MediaRecorder writes nothing, so this shadow
// writes what is "spoken" into the file the app records to once recording starts. Use it with
// @Config(shadows = [Microphone::class]).
package nl.lormeza.haimike.stubs

import android.media.MediaRecorder
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
        super.start()
        File(outputPath).writeText(speech)
    }

    companion object {
        /** What the microphone hears; empty is a silent room. */
        var speech = ""
    }
}
