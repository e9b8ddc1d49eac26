/*
 * Each change to this state is a new copy, because UiState is a data class of vals. Its defaults
 * describe a fresh start: signed out, in meeting mode with the team template, transcribing Dutch.
 */
package nl.lormeza.haimike.viewmodel

/** The screens Navigation switches between; the app opens on the sign-in screen. */
enum class AppScreen { AUTH, HOME, SETTINGS, RECORDING, PROCESSING, RESULT, ERROR }

/**
 * HomeScreen lists these two modes, MEETING first.
 */
enum class RecordMode { MEETING, DICTATION }

/**
 * Everything the screens show. meetingType is the key of a meeting_type_* string and goes to the
 * summary as its template.
 */
data class UiState(
    val screen: AppScreen = AppScreen.AUTH,
    val loggedIn: Boolean = false,
    val username: String = "",
    val email: String = "",
    val subscribed: Boolean = false,
    val mode: RecordMode = RecordMode.MEETING,
    val meetingType: String = "team",
    val customContext: String = "",
    val transcriptionLanguage: String = "nl-NL",
    val recordingSeconds: Int = 0,
    val progress: Float = 0f,
    val statusMessage: String = "",
    val summary: String = "",
    val transcript: String = "",
    val language: String = "nl",
    val errorMessage: String = ""
)
