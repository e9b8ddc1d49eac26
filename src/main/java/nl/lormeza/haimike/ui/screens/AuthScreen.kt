/*
 * Two composables share the sign-in flow. AuthScreen owns a remembered flag that chooses between
 * its introduction and SignInWebView. SignInWebView only reports back through a callback, so the
 * flag and onLogin stay with AuthScreen. Inside the WebView factory, a new AuthManager is built
 * from the view's context, and it is asked about the session cookie after every page load. The
 * flag lives in remember, so it starts false again whenever AuthScreen re-enters composition.
 */
package nl.lormeza.haimike.ui.screens

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import nl.lormeza.haimike.R
import nl.lormeza.haimike.data.auth.AuthManager
import nl.lormeza.haimike.ui.components.GradientText

/**
 * Introduces the app; its button opens the sign-in page in a WebView. onLogin runs once that page
 * hands back, and the screen returns to its introduction while the profile is checked.
 */
@Composable
fun AuthScreen(
    onLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts false on every entry into composition, so coming back to this screen always shows the
    // introduction first.
    var signingIn by remember { mutableStateOf(false) }

    if (signingIn) {
        // signingIn is cleared before onLogin runs, so the WebView leaves composition on the next
        // recomposition whatever onLogin goes on to do.
        SignInWebView(
            onSignedIn = {
                signingIn = false
                onLogin()
            },
            modifier = modifier
        )
        // Returning here keeps the introduction out of composition while the WebView is up, so the
        // two never show together.
        return
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        GradientText(stringResource(R.string.app_name), fontSize = 40.sp)
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.auth_title),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.auth_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))
        // Only flips the flag. The page itself is loaded by SignInWebView's factory when that
        // composable first appears.
        Button(onClick = { signingIn = true }) {
            Text(stringResource(R.string.auth_button))
        }
    }
}

/**
 * Loads AuthManager.AUTH_URL. Sign-in is done when the page sends the WebView to the callback
 * scheme, or when a page finishes while the session cookie is present.
 */
@Composable
private fun SignInWebView(
    onSignedIn: () -> Unit,
    modifier: Modifier = Modifier
) {
    // True until the first page finishes and never set back to true, so later page loads within
    // the same sign-in show no spinner.
    var loading by remember { mutableStateOf(true) }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The factory runs once each time the view enters composition, so the WebView, its client
        // and the page load are set up once and not on every recomposition.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                val authManager = AuthManager(context)
                WebView(context).apply {
                    // JavaScript and DOM storage are switched on for the sign-in page; a WebView
                    // starts with both off.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                            // Any URL with another scheme, e.g. an https page of the sign-in flow,
                            // returns false so the WebView loads it itself. A callback URL is
                            // consumed here and never loaded.
                            if (request.url.scheme != AuthManager.CALLBACK_SCHEME) return false
                            onSignedIn()
                            return true
                        }

                        // Runs after every finished page, so the session cookie is looked for
                        // after each step of the sign-in, not only the last one.
                        override fun onPageFinished(view: WebView, url: String) {
                            loading = false
                            if (authManager.hasSessionCookie()) onSignedIn()
                        }
                    }
                    // Loading starts inside the factory after the client is assigned, so the first
                    // page's events already reach the overrides above.
                    loadUrl(AuthManager.AUTH_URL)
                }
            }
        )
        // Drawn over the WebView in the same Box and centred by the Box's contentAlignment.
        if (loading) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.auth_loading))
            }
        }
    }
}
