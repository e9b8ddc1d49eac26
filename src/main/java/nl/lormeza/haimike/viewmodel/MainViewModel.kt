/*
 * Runs the app's flow through one UiState flow whose screen field says what to show: the sign-in
 * check, settings, microphone recording to a cache file, then processing into a summary or an
 * error. At start, a stored session leads to a profile fetch and a subscription check before HOME
 * is shown. The recorder, output file and timer job are shared between startRecording and
 * stopRecording or cancelRecording, and one of those two must follow each start. processFile
 * deletes the audio once processing ends, then shows RESULT or ERROR.
 */
package nl.lormeza.haimike.viewmodel

import android.app.Application
import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nl.lormeza.haimike.data.auth.AuthManager
import nl.lormeza.haimike.data.repository.HaiMikeRepository

class MainViewModel(application: Application) : AndroidViewModel(application) {

    val authManager = AuthManager(application)
    private val repository = HaiMikeRepository()

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * These three fields are set by startRecording and cleared by stopRecording or
     * cancelRecording.
     */
    private var recorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var timerJob: Job? = null

    init {
        viewModelScope.launch {
            // Only the session stored at start counts: the one that sign-in saves later must not
            // start a second check. true triggers the profile check; false leaves the state untouched.
            authManager.isLoggedIn.take(1).collect { loggedIn ->
                if (loggedIn) {
                    _state.update { it.copy(loggedIn = true) }
                    checkAuth()
                }
            }
        }
    }

    fun onAuthComplete() {
        viewModelScope.launch { checkAuth() }
    }

    private suspend fun checkAuth() {
        // Any failure of the profile call sends the user to AUTH and returns, so the rest of
        // checkAuth is skipped.
        val user = repository.getMe().getOrElse {
            _state.update { s -> s.copy(screen = AppScreen.AUTH) }
            return
        }
        // The session is saved again from the fetched profile, so stored name and email follow the
        // server.
        authManager.saveSession(user.username, user.email)
        _state.update { it.copy(username = user.username, email = user.email, loggedIn = true) }
        // The subscription check runs before HOME is shown, so the subscribed flag is set by the
        // time the home screen appears.
        checkSubscription()
        _state.update { it.copy(screen = AppScreen.HOME) }
    }

    private suspend fun checkSubscription() {
        // If the call fails or has no result, subscribed keeps its previous value.
        val sub = repository.getSubscriptionStatus().getOrNull() ?: return
        // For example, "trialing" gives true and "canceled" gives false.
        val active = sub.status in listOf("active", "trialing")
        _state.update { it.copy(subscribed = active) }
    }

    // ── Settings ────────────────────────────────────────────────────────────

    fun setMode(mode: RecordMode) = _state.update { it.copy(mode = mode) }
    fun setMeetingType(type: String) = _state.update { it.copy(meetingType = type) }
    fun setCustomContext(ctx: String) = _state.update { it.copy(customContext = ctx) }
    fun setTranscriptionLanguage(locale: String) = _state.update { it.copy(transcriptionLanguage = locale) }

    fun openSettings() = _state.update { it.copy(screen = AppScreen.SETTINGS) }
    fun closeSettings() = _state.update { it.copy(screen = AppScreen.HOME) }

    // ── Opnemen ─────────────────────────────────────────────────────────────

    fun startRecording(context: Context) {
        // The millisecond timestamp gives each recording its own file name in the cache directory.
        val file = File(context.cacheDir, "hai_mike_recording_${System.currentTimeMillis()}.m4a")
        audioFile = file

        // The Context constructor exists from API 31 (S). Older devices use the deprecated
        // no-argument one.
        recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION") MediaRecorder()
        }.apply {
            try {
                // MediaRecorder needs this order: source, then format, then encoder and its
                // settings, then the output file, then prepare before start.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            } catch (_: Exception) {
                // No microphone, or another app holds it: the recorder is released and the user told.
                release()
                _state.update { it.copy(screen = AppScreen.ERROR, errorMessage = "Opname starten mislukt.") }
                return
            }
        }

        _state.update { it.copy(screen = AppScreen.RECORDING, recordingSeconds = 0) }

        // The counter goes up once per second until it is cancelled. After three ticks,
        // recordingSeconds is 3.
        timerJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                _state.update { it.copy(recordingSeconds = it.recordingSeconds + 1) }
            }
        }
    }

    fun stopRecording() {
        // The timer is cancelled first so the counter freezes at the recorded length.
        timerJob?.cancel()
        try {
            // stop() can throw when no usable data was captured. The exception is swallowed and
            // the file check below handles that case.
            recorder?.stop()
        } catch (_: Exception) {}
        recorder?.release()
        recorder = null

        val file = audioFile
        // A missing or zero-byte file counts as failure, so it is never uploaded.
        if (file == null || !file.exists() || file.length() == 0L) {
            _state.update { it.copy(screen = AppScreen.ERROR, errorMessage = "Opname mislukt of leeg.") }
            return
        }
        processFile(file)
    }

    fun cancelRecording() {
        timerJob?.cancel()
        try { recorder?.stop() } catch (_: Exception) {}
        recorder?.release()
        recorder = null
        // Deletes the partial recording so it does not stay in the cache.
        audioFile?.delete()
        audioFile = null
        _state.update { it.copy(screen = AppScreen.HOME, recordingSeconds = 0) }
    }

    // ── Verwerken ────────────────────────────────────────────────────────────

    fun processFile(file: File) {
        _state.update { it.copy(screen = AppScreen.PROCESSING, progress = 0f, statusMessage = "Uploaden…") }

        viewModelScope.launch {
            // The settings are read once when the job starts, so changes made during processing do
            // not affect this upload.
            val meetingType = _state.value.meetingType
            val customContext = _state.value.customContext
            val transcriptionLanguage = _state.value.transcriptionLanguage
            // A blank custom context is sent as null. Each progress callback updates the progress
            // bar and status text.
            val result = repository.processAudio(file, meetingType, customContext.ifBlank { null }, transcriptionLanguage) { progress, status ->
                _state.update { it.copy(progress = progress, statusMessage = status) }
            }

            // Tijdelijk bestand opruimen
            file.delete()
            // processFile may get a file other than the recording. In that case the stored
            // recording is deleted as well.
            if (file != audioFile) audioFile?.delete()
            audioFile = null

            result.fold(
                onSuccess = { (job, transcript) ->
                    _state.update {
                        // Missing fields fall back to an empty summary, an empty transcript and
                        // language "nl".
                        it.copy(
                            screen = AppScreen.RESULT,
                            summary = job.summary ?: "",
                            transcript = transcript ?: "",
                            language = job.language ?: "nl",
                        )
                    }
                },
                onFailure = { err ->
                    _state.update {
                        it.copy(screen = AppScreen.ERROR, errorMessage = err.message ?: "Onbekende fout")
                    }
                },
            )
        }
    }

    fun reset() {
        // Clears the result and error fields but keeps the settings, user fields and
        // recordingSeconds.
        _state.update { it.copy(screen = AppScreen.HOME, progress = 0f, summary = "", transcript = "", errorMessage = "") }
    }

    fun logout() {
        viewModelScope.launch {
            authManager.logout()
            // Replaces the whole state with defaults, so the settings and user fields are lost as
            // well.
            _state.update { UiState(screen = AppScreen.AUTH) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        // The recorder is only released here, not stopped.
        try { recorder?.release() } catch (_: Exception) {}
    }
}
