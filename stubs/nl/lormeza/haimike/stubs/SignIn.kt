// Stand-in for the Authentik sign-in service and the WebView engine's part in it: Robolectric's
// WebView loads no page, so this leaves what a finished sign-in leaves, the session cookie for the
// backend origin, and then calls the WebView's client as the engine does when the last page finishes.
package nl.lormeza.haimike.stubs

import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import nl.lormeza.haimike.BuildConfig
import org.robolectric.Shadows.shadowOf

object SignIn {
    fun finish(root: View, username: String) {
        CookieManager.getInstance().setCookie(BuildConfig.API_BASE_URL, "authentik_session=$username")
        val webView = find(root) ?: error("no sign-in page is open")
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
    }

    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
