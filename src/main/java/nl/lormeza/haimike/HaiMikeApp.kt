/*
 * Enables WebView contents debugging at startup exactly when BuildConfig.DEBUG is true.
 */
package nl.lormeza.haimike

import android.app.Application
import android.webkit.WebView

class HaiMikeApp : Application() {
    override fun onCreate() {
        super.onCreate()
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
    }
}
