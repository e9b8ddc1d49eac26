/*
 * Shows exactly one screen at a time, chosen from the screen field of MainViewModel's state, and
 * wires each screen's callbacks straight to view model methods. HaiMikeNavHost collects the state
 * flow, lets AnimatedContent animate whenever state.screen changes, and hands the matching screen
 * only the state fields it shows. The screen never changes here; it changes only when the view
 * model emits a state with a different screen. ErrorScreen is the view shown for the ERROR state.
 */
package nl.lormeza.haimike

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import nl.lormeza.haimike.ui.screens.AuthScreen
import nl.lormeza.haimike.ui.screens.HomeScreen
import nl.lormeza.haimike.ui.screens.ProcessingScreen
import nl.lormeza.haimike.ui.screens.RecordingScreen
import nl.lormeza.haimike.ui.screens.ResultScreen
import nl.lormeza.haimike.ui.screens.SettingsScreen
import nl.lormeza.haimike.viewmodel.AppScreen
import nl.lormeza.haimike.viewmodel.MainViewModel

// All navigation is driven by AppScreen in the UI state.
// AnimatedContent provides slide transitions between screens.

@Composable
fun HaiMikeNavHost(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Every new state emission recomposes this host, so each screen below reads the newest field
    // values through this one delegate.
    val state   by viewModel.state.collectAsState()
    // Read during composition and captured by the HOME lambda, because startRecording is the one
    // view model call here that needs a Context.
    val context  = LocalContext.current

    // The new screen enters from a quarter of the width to the right over 300 ms while the old one
    // leaves a quarter to the left over 200 ms; on a 1080 px wide screen that is +270 px in and
    // −270 px out. Every change, back moves included, slides the same way. During the exit the
    // outgoing screen is still drawn, reading the already updated state.
    AnimatedContent(
        targetState   = state.screen,
        modifier      = modifier,
        transitionSpec = {
            slideInHorizontally(tween(300)) { it / 4 } + fadeIn(tween(300)) togetherWith
            slideOutHorizontally(tween(200)) { -it / 4 } + fadeOut(tween(200))
        },
        label = "screen_transition"
    ) { screen ->
        when (screen) {
            // Method references must match each screen's callback types exactly.
            AppScreen.AUTH ->
                AuthScreen(
                    onLogin = viewModel::onAuthComplete
                )

            // The selection callbacks only edit state; onAnalyse is a lambda, not a reference, so
            // it can pass the captured context.
            AppScreen.HOME ->
                HomeScreen(
                    selectedMode         = state.mode,
                    selectedMeetingType  = state.meetingType,
                    customContext        = state.customContext,
                    currentUser          = state.username,
                    onModeSelected       = viewModel::setMode,
                    onMeetingTypeSelected= viewModel::setMeetingType,
                    onCustomContextChanged = viewModel::setCustomContext,
                    onAnalyse            = { viewModel.startRecording(context) },
                    onSettingsClick      = viewModel::openSettings,
                    onLogout             = viewModel::logout
                )

            // Leaving settings goes through closeSettings, unlike the later screens, which use
            // reset.
            AppScreen.SETTINGS ->
                SettingsScreen(
                    currentLanguage        = state.transcriptionLanguage,
                    onLanguageSelected     = viewModel::setTranscriptionLanguage,
                    onBack                 = viewModel::closeSettings
                )

            // Stop and cancel go to separate view model methods, leaving the view model to decide
            // what follows each.
            AppScreen.RECORDING ->
                RecordingScreen(
                    elapsedSeconds = state.recordingSeconds,
                    onStop         = viewModel::stopRecording,
                    onCancel       = viewModel::cancelRecording
                )

            // Even mid-processing, the user can return to the start through reset.
            AppScreen.PROCESSING ->
                ProcessingScreen(
                    progress      = state.progress,
                    statusText    = state.statusMessage,
                    onBackToStart = viewModel::reset
                )

            // Summary and transcript come from the same state object.
            AppScreen.RESULT ->
                ResultScreen(
                    summary               = state.summary,
                    transcript            = state.transcript,
                    onNewRecording        = viewModel::reset
                )

            // Every failure path ends here, and its retry button calls reset.
            AppScreen.ERROR ->
                ErrorScreen(
                    message    = state.errorMessage,
                    onRetry    = viewModel::reset
                )
        }
    }
}

/**
 * Centres the error message in error colour above a single button that calls onRetry.
 */
@Composable
fun ErrorScreen(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment  = Alignment.CenterHorizontally
    ) {
        Text(
            text      = message,
            style     = MaterialTheme.typography.bodyLarge,
            color     = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(onClick = onRetry) {
            // The label is a hard-coded string literal, not a string resource.
            Text("Opnieuw beginnen")
        }
    }
}
