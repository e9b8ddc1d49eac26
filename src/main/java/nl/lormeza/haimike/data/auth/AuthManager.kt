package nl.lormeza.haimike.data.auth

import android.content.Context
import android.webkit.CookieManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import nl.lormeza.haimike.BuildConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Global DataStore extension, scoped to "auth" preferences file. */
val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")

/**
 * Manages authentication state for the app.
 *
 * The session cookie lives in Android's [CookieManager]; the login status,
 * username and e-mail are persisted in the "auth" DataStore so they survive
 * restarts.
 */
class AuthManager(private val context: Context) {

    companion object {
        /** Authentik outpost entry-point URL used to start the login. */
        const val AUTH_URL = BuildConfig.AUTH_URL

        /** Backend base URL; session cookies are looked up for this URL. */
        val BASE_URL: String = BuildConfig.API_BASE_URL

        /** Custom URI scheme used for the login callback. */
        const val CALLBACK_SCHEME = "nl.lormeza.haimike"

        /**
         * These names are the keys stored in the "auth" file. Renaming one orphans the values
         * already saved under it.
         */
        private val KEY_LOGGED_IN = booleanPreferencesKey("logged_in")
        private val KEY_USERNAME = stringPreferencesKey("username")
        private val KEY_EMAIL = stringPreferencesKey("email")
    }

    /** True when the user has a persisted login session. */
    val isLoggedIn: Flow<Boolean> = context.authDataStore.data
        .map { it[KEY_LOGGED_IN] ?: false }

    /** Display name of the logged-in user (empty if not stored). */
    val username: Flow<String> = context.authDataStore.data
        .map { it[KEY_USERNAME] ?: "" }

    /** E-mail of the logged-in user (empty if not stored). */
    val email: Flow<String> = context.authDataStore.data
        .map { it[KEY_EMAIL] ?: "" }

    /**
     * Persist a login session: marks the user as logged in and stores the
     * given username and e-mail.
     */
    suspend fun saveSession(username: String, email: String) {
        // DataStore applies the whole edit block atomically, so observers never see logged_in set
        // without the matching username and email.
        context.authDataStore.edit { prefs ->
            prefs[KEY_LOGGED_IN] = true
            prefs[KEY_USERNAME] = username
            prefs[KEY_EMAIL] = email
        }
    }

    /**
     * Remove all cookies and clear every stored session value.
     */
    suspend fun logout() {
        val cookieManager = CookieManager.getInstance()
        // Removes every cookie in the WebView store, not only the session ones. The null callback
        // means completion is not awaited.
        cookieManager.removeAllCookies(null)
        // Writes the in-memory cookie state to persistent storage so the removal survives a
        // process restart.
        cookieManager.flush()
        // Clearing every key makes isLoggedIn fall back to false and username and email to empty.
        context.authDataStore.edit { prefs ->
            prefs.clear()
        }
    }

    /**
     * Returns true when an Authentik session cookie is present for [BASE_URL].
     */
    fun hasSessionCookie(): Boolean {
        // getCookie returns null when no cookie exists for the URL. The checks below are substring
        // matches over the whole cookie string.
        val cookies = CookieManager.getInstance()
            .getCookie(BASE_URL) ?: return false
        // Either the "authentik_session" cookie or an "X-authentik" cookie counts as a session.
        return cookies.contains("authentik_session") || cookies.contains("X-authentik")
    }
}
