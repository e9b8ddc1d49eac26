// The start: not a test (surefire runs it only when named, `mvn test -Dtest=StartApp`). It starts
// MainActivity in the app's host, Robolectric, with the backend stand-in running on this machine,
// and saves a picture of the screen the app opens on as target/start.png.
package nl.lormeza.haimike.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import nl.lormeza.haimike.BuildConfig
import nl.lormeza.haimike.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            ShadowLooper.idleMainLooper()
            val view = activity.window.decorView
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Hai Mike started against ${BuildConfig.API_BASE_URL}; screen saved to target/start.png")
        }
    }

    companion object {
        /** Before the app reads BuildConfig, so that its API_BASE_URL is the stand-in's. */
        @BeforeClass @JvmStatic
        fun startBackend() {
            Backend.server
        }
    }
}
