/*
 * Robolectric tests drive MainActivity's Compose UI and its activity-scoped MainViewModel
 * together, against the Backend, Microphone and SignIn classes of the stubs package. Screens are
 * found by their string resources, and the view model is read through the same ViewModelProvider
 * the activity uses, so UI and state checks look at one instance. Timers and resumed calls on the
 * main thread run only when the paused looper is idled, so every wait goes through until(). Most
 * tests sign in through the real button and WebView path first.
 */
package nl.lormeza.haimike

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.CookieManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import nl.lormeza.haimike.data.repository.HaiMikeRepository
import nl.lormeza.haimike.stubs.Backend
import nl.lormeza.haimike.stubs.Microphone
import nl.lormeza.haimike.stubs.SignIn
import nl.lormeza.haimike.viewmodel.AppScreen
import nl.lormeza.haimike.viewmodel.MainViewModel
import nl.lormeza.haimike.viewmodel.RecordMode
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The jobs, each from MainActivity through the app's own classes against the stubs/ backend, then
 * the rules and error paths they rest on.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Microphone::class])
class HaiMikeTest {
    /**
     * Each test launches a new MainActivity and with it a new MainViewModel. Only the stored
     * session and other state outside those objects carries over.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Goes through the activity's own ViewModelProvider, so this returns the instance MainActivity
     * got from viewModels(), not a new one.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]
    /**
     * Read again on every access, so assertions see the latest state, not an earlier snapshot.
     */
    private val state get() = viewModel.state.value

    private fun text(id: Int) = rule.activity.getString(id)

    /** Lets the main looper run, where the view model's timers and calls resume, until the condition holds. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) {
        // Each poll advances the looper clock by 100 ms, so delayed tasks such as a one-second
        // tick come due after about ten polls.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        condition()
    }

    /**
     * Matches whole texts, not substrings, so waitFor("0:01") needs a node whose text is exactly
     * that.
     */
    private fun waitFor(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waiting for the loading label first makes sure SignInWebView is composed before
     * SignIn.finish gets the window's view tree. The user's name then showing on home marks the
     * end of sign-in.
     */
    private fun signIn(user: String = "Mike") {
        rule.onNodeWithText(text(R.string.auth_button)).performClick()
        waitFor(text(R.string.auth_loading))
        SignIn.finish(rule.activity.window.decorView, user)
        waitFor(user)
    }

    /**
     * Granting RECORD_AUDIO up front makes the launcher answer granted at once, so no dialog
     * stands between the click and the recording screen.
     */
    private fun record(speech: String) {
        Microphone.speech = speech
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The record button sits at the bottom of a scrolling column, so it is scrolled into view
        // before the click.
        rule.onNodeWithText(text(R.string.home_record_cta)).performScrollTo().performClick()
        waitFor(text(R.string.recording_title))
    }

    /**
     * Stopping hands over to processing; callers wait for the next screen themselves.
     */
    private fun recordAndStop(speech: String) {
        record(speech)
        rule.onNodeWithText(text(R.string.recording_stop)).performClick()
    }

    /** The stored session lives in a DataStore that outlasts one test; each test starts without it. */
    @After
    fun forgetSession() = runBlocking { viewModel.authManager.logout() }

    @Test
    fun startShowsSignIn() {
        rule.onNodeWithText(text(R.string.auth_title)).assertExists()
        // AUTH is UiState's default screen, so nothing needs to have run yet.
        assertEquals(AppScreen.AUTH, state.screen)
    }

    @Test
    fun signInOpensHomeAndAStoredSessionSkipsIt() {
        signIn("Mike")
        assertEquals(AppScreen.HOME, state.screen)
        // A second MainViewModel on the same application plays the next app start. It has to reach
        // HOME, with the same username, from the stored session alone, without the WebView.
        val nextStart = MainViewModel(rule.activity.application)
        until { nextStart.state.value.screen == AppScreen.HOME }
        assertEquals("Mike", nextStart.state.value.username)
    }

    @Test
    fun homePicksModeMeetingTypeAndContext() {
        signIn()
        // Each control is found by its label, and the result is checked in the view model, so this
        // covers HomeScreen's callbacks end to end.
        rule.onNodeWithText(text(R.string.home_mode_dictation)).performClick()
        rule.onNodeWithText(text(R.string.meeting_type_client)).performClick()
        rule.onNodeWithText("Extra context (optioneel)").performTextInput("Offerte")
        assertEquals(RecordMode.DICTATION, state.mode)
        assertEquals("client", state.meetingType)
        assertEquals("Offerte", state.customContext)
    }

    @Test
    fun settingsPicksTheTranscriptionLanguage() {
        signIn()
        rule.onNodeWithContentDescription(text(R.string.settings_title)).performClick()
        // Rows show a language name before the code in brackets, so the row is found by its code
        // alone.
        rule.onNodeWithText("(en-GB)", substring = true).performClick()
        rule.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        // Back is complete once home's record button is shown again.
        waitFor(text(R.string.home_record_cta))
        assertEquals("en-GB", state.transcriptionLanguage)
    }

    @Test
    fun recordingCountsSecondsAndCancelDeletesTheFile() {
        signIn()
        record("Hallo")
        // An exact "0:01" means the counter has ticked once, in the minutes and two-digit seconds
        // format.
        waitFor("0:01")
        rule.onNodeWithText(text(R.string.processing_cancel)).performClick()
        waitFor(text(R.string.home_record_cta))
        // Recordings are files in cacheDir whose names begin with hai_mike_recording_, and none
        // may remain after a cancel.
        assertTrue(rule.activity.cacheDir.listFiles()!!.none { it.name.startsWith("hai_mike_recording_") })
        // Cancelled before any sound: stop() fails, the recorder is released all the same.
        record("")
        rule.onNodeWithText(text(R.string.processing_cancel)).performClick()
        // Microphone.latest is the last recorder created under the shadow, and it must be released
        // even though stop failed.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.latest!!.state)
    }

    @Test
    fun stopAnalysesTheRecordingIntoSummaryAndTranscript() {
        val speech = "Welkom allemaal. We kiezen plan B. Jan stuurt de offerte. Tot volgende week."
        signIn()
        rule.onNodeWithText("Extra context (optioneel)").performTextInput("Offerte")
        recordAndStop(speech)
        // Checked right after the click, without waiting: stopping switches to PROCESSING before
        // any upload or job finishes.
        assertEquals(AppScreen.PROCESSING, state.screen)
        waitFor(text(R.string.result_title))
        // Worked example: the heading carries the meeting type and the typed context, then come
        // the first three sentences of the speech as bullets, and the fourth sentence is left out.
        assertEquals("Samenvatting (team) – Offerte\n• Welkom allemaal.\n• We kiezen plan B.\n• Jan stuurt de offerte.", state.summary)
        rule.onNodeWithText(text(R.string.result_tab_transcript)).performClick()
        // The transcript tab shows the recorded speech back word for word.
        rule.onNodeWithText(speech).assertExists()
    }

    @Test
    fun resultCopiesSharesAndStartsANewRecordingWithTheSettingsKept() {
        signIn()
        rule.onNodeWithText(text(R.string.meeting_type_standup)).performClick()
        recordAndStop("Alles loopt op schema.")
        waitFor(text(R.string.result_title))
        rule.onNodeWithText(text(R.string.result_copy)).performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // The clip's first item has to carry exactly the summary text.
        assertEquals(state.summary, clipboard.primaryClip!!.getItemAt(0).text)
        waitFor(text(R.string.result_copied))
        // Waiting for result_copied and then result_copy checks that the label switches and then
        // reverts by itself.
        waitFor(text(R.string.result_copy))
        rule.onNodeWithText(text(R.string.result_share)).performClick()
        // Robolectric records started intents instead of showing them. The chooser wraps the real
        // share intent under EXTRA_INTENT, and that intent carries the summary as EXTRA_TEXT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(state.summary, shared.getStringExtra(Intent.EXTRA_TEXT))
        rule.onNodeWithContentDescription(text(R.string.cd_new_recording)).performClick()
        waitFor(text(R.string.home_record_cta))
        // The meeting type chosen before recording survives the new-recording reset, while the
        // summary is cleared.
        assertEquals("standup", state.meetingType)
        assertEquals("", state.summary)
    }

    @Test
    fun errorRetryAndProcessingBackReturnHome() {
        signIn()
        // Empty speech makes the recording fail as empty. The recorder must still be released, and
        // the error screen offers a restart under its fixed text.
        recordAndStop("")
        waitFor("Opname mislukt of leeg.")
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.latest!!.state)
        rule.onNodeWithText("Opnieuw beginnen").performClick()
        waitFor(text(R.string.home_record_cta))
        recordAndStop("Hallo")
        waitFor(text(R.string.processing_title))
        rule.onNodeWithText(text(R.string.processing_cancel)).performClick()
        // Checked without waiting: back from processing sets HOME straight away, even while jobs
        // are still running.
        assertEquals(AppScreen.HOME, state.screen)
    }

    @Test
    fun signOutClearsCookiesAndTheStoredSession() {
        signIn()
        rule.onNodeWithContentDescription("Uitloggen").performClick()
        waitFor(text(R.string.auth_title))
        // After logout no cookie may remain for the API host, and the stored session must read as
        // logged out.
        assertNull(CookieManager.getInstance().getCookie(BuildConfig.API_BASE_URL))
        assertFalse(runBlocking { viewModel.authManager.isLoggedIn.first() })
    }

    @Test
    fun subscriptionIsReadAfterSignInAndOnlyActiveOrTrialingCounts() {
        signIn()
        assertFalse(state.subscribed)
        try {
            // Each status is served in turn, and onAuthComplete reads the profile again. For
            // example, past_due after active must turn subscribed back to false, so the flag is
            // replaced on every read.
            for ((status, subscribed) in listOf("active" to true, "past_due" to false, "trialing" to true)) {
                Backend.subscription = status
                viewModel.onAuthComplete()
                until { state.subscribed == subscribed }
            }
        } finally {
            // Restored in finally, so later tests meet a Backend with no subscription even if this
            // one fails.
            Backend.subscription = "none"
        }
    }

    @Test
    fun aFailingProfileCallReturnsToSignIn() {
        signIn()
        // Dropping every cookie removes the session, so the next profile call fails and
        // onAuthComplete must send the app back to AUTH.
        CookieManager.getInstance().removeAllCookies(null)
        viewModel.onAuthComplete()
        until { state.screen == AppScreen.AUTH }
    }

    @Test
    fun aDeniedOrBusyMicrophoneShowsWhyAndStartsNothing() {
        signIn()
        rule.onNodeWithText(text(R.string.home_record_cta)).performScrollTo().performClick()
        // Robolectric shows no dialog. The last request is answered by hand as denied, which
        // reaches HomeScreen's launcher callback.
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        waitFor(text(R.string.error_microphone_denied))
        assertEquals(AppScreen.HOME, state.screen)
        // Allowed, but held by another app: the start fails on screen and the recorder is released.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // busy makes the shadowed recorder fail to start, and it is reset in finally so later
        // tests get a working microphone.
        Microphone.busy = true
        try {
            rule.onNodeWithText(text(R.string.home_record_cta)).performScrollTo().performClick()
            waitFor("Opname starten mislukt.")
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.latest!!.state)
        } finally {
            Microphone.busy = false
        }
    }

    @Test
    fun processAudioFailsOnEachBrokenStep() = runTest {
        val audio = File(rule.activity.cacheDir, "opname.m4a").apply { writeText("Hallo.") }
        // Calls the repository directly, ignores its progress callback, and compares only the
        // message of the failed result.
        suspend fun failure() = HaiMikeRepository().processAudio(audio, "team", null) { _, _ -> }.exceptionOrNull()?.message
        // No cookie has been set yet, so the upload is refused with 401.
        assertEquals("Upload mislukt (401)", failure())
        // A session cookie for the API host lets the upload through, and the empty file then
        // yields no speech.
        CookieManager.getInstance().setCookie(BuildConfig.API_BASE_URL, "authentik_session=Mike")
        audio.writeText("")
        assertEquals("Geen spraak gevonden in de opname", failure())
        audio.writeText("Hallo.")
        // Answers the stand-in never gives: a failure without a message, a failed summary, a job that stays pending.
        var polls = 0
        // Each case overrides one path prefix on the shared server and passes every other request
        // to Backend, so the upload and the other steps still answer normally.
        for ((answer, message) in listOf(
            ("/v1/transcriptions/" to """{"id":"t","status":"failed"}""") to "Transcriptie mislukt",
            ("/v1/summaries/" to """{"id":"s","status":"failed","error":{"message":"Te weinig tekst"}}""") to "Te weinig tekst",
            ("/v1/transcriptions/" to """{"id":"t","status":"processing"}""") to "Timeout: transcriptie duurde te lang"
        )) {
            // Reset for each case, so after the loop it holds the count from the last case, the
            // transcription that stays in processing.
            polls = 0
            Backend.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = if (request.path!!.startsWith(answer.first)) {
                    polls++
                    MockResponse().setBody(answer.second)
                } else Backend.dispatch(request)
            }
            try {
                assertEquals(message, failure())
            } finally {
                // The dispatcher is restored in finally, so a failed assertion still leaves
                // Backend answering later tests.
                Backend.server.dispatcher = Backend
            }
        }
        // The repository has to give up after exactly 120 status polls to produce the timeout
        // message.
        assertEquals(120, polls)
    }

    companion object {
        /** Before the app reads BuildConfig, so that its API_BASE_URL is the stand-in's. */
        @BeforeClass @JvmStatic
        fun startBackend() {
            // Reading Backend.server initialises the Backend object, and everything its
            // initialisation sets up, before any test creates the activity.
            Backend.server
        }
    }
}
