/*
 * Draws the home form without holding the choices itself: every selection is read from parameters,
 * and every change goes up through a callback, so the caller's state decides what shows as chosen.
 * The only local state is whether the last microphone request was refused, and it is set by the
 * permission launcher's result. The two lists at the top drive the radio rows and the chips.
 * Adding a mode or a meeting type therefore means a list entry plus its strings.
 */
package nl.lormeza.haimike.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.lormeza.haimike.R
import nl.lormeza.haimike.ui.components.GradientText
import nl.lormeza.haimike.ui.components.RadioRow
import nl.lormeza.haimike.viewmodel.RecordMode

/** Meeting type keys, as the summary's template receives them, with their labels. */
private val MEETING_TYPES = listOf(
    "team" to R.string.meeting_type_team,
    "client" to R.string.meeting_type_client,
    "standup" to R.string.meeting_type_standup,
    "interview" to R.string.meeting_type_interview,
    "brainstorm" to R.string.meeting_type_brainstorm
)

/** Record modes with their label and hint. */
private val MODES = listOf(
    Triple(RecordMode.MEETING, R.string.home_mode_meeting, R.string.home_mode_meeting_hint),
    Triple(RecordMode.DICTATION, R.string.home_mode_dictation, R.string.home_mode_dictation_hint)
)

/**
 * Mode, meeting type and custom context for the next recording. The record button asks for the
 * microphone first and starts only once it is granted.
 */
@Composable
fun HomeScreen(
    selectedMode: RecordMode,
    selectedMeetingType: String,
    customContext: String,
    currentUser: String,
    onModeSelected: (RecordMode) -> Unit,
    onMeetingTypeSelected: (String) -> Unit,
    onCustomContextChanged: (String) -> Unit,
    onAnalyse: () -> Unit,
    onSettingsClick: () -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A later grant clears this again, so the error line disappears as soon as a request succeeds.
    var microphoneDenied by remember { mutableStateOf(false) }
    // The launcher is registered during composition. If the permission is already held, the
    // contract answers granted straight away, so first and later recordings take the same path.
    val microphone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        microphoneDenied = !granted
        // For example, a refusal sets microphoneDenied to true and calls nothing; a later grant
        // sets it to false and calls onAnalyse.
        if (granted) onAnalyse()
    }

    // innerPadding is applied before verticalScroll so the top bar never covers the column. The 20
    // dp after it sits inside the scrolled area.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { GradientText(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = onSettingsClick) {
                        // The settings title doubles as the icon's content description, which is
                        // also how the tests find this button.
                        Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings_title))
                    }
                    IconButton(onClick = onLogout) {
                        // This label is written out here instead of coming from resources, and the
                        // tests look the button up by the same text.
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Uitloggen")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            Text(currentUser, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(16.dp))
            // Each Triple is split into its mode and two string ids, and a row is marked when its
            // mode equals selectedMode.
            MODES.forEach { (mode, label, hint) ->
                RadioRow(selected = mode == selectedMode, onClick = { onModeSelected(mode) }) {
                    Column {
                        Text(stringResource(label), style = MaterialTheme.typography.titleSmall)
                        Text(
                            text = stringResource(hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // FlowRow wraps the five chips onto further lines when they do not fit the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is highlighted only when its key equals selectedMeetingType exactly, so a
                // key missing from MEETING_TYPES highlights none.
                MEETING_TYPES.forEach { (key, label) ->
                    FilterChip(
                        selected = key == selectedMeetingType,
                        onClick = { onMeetingTypeSelected(key) },
                        label = { Text(stringResource(label)) }
                    )
                }
            }
            Spacer(Modifier.height(16.dp))
            // Each keystroke goes straight to onCustomContextChanged, and the field shows only
            // what comes back as customContext, so the text changes only if the caller stores it.
            OutlinedTextField(
                value = customContext,
                onValueChange = onCustomContextChanged,
                label = { Text("Extra context (optioneel)") },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(24.dp))
            // Asks for RECORD_AUDIO on every press; the launcher's result decides whether
            // recording starts.
            Button(
                onClick = { microphone.launch(Manifest.permission.RECORD_AUDIO) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.Mic, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.home_record_cta))
            }
            if (microphoneDenied) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.error_microphone_denied),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
