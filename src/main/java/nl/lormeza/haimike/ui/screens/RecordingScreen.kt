/*
 * Shows a running recording: a microphone icon in the error colour, the elapsed time and two
 * buttons. It keeps no state of its own. elapsedSeconds arrives from the caller on each
 * recomposition, and onStop and onCancel are only passed through, so what stopping or cancelling
 * does is decided by the caller.
 */
package nl.lormeza.haimike.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.lormeza.haimike.R

/**
 * onStop and onCancel are the screen's only outputs, and both buttons are always shown while
 * recording.
 */
@Composable
fun RecordingScreen(
    elapsedSeconds: Int,
    onStop: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Default.Mic,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(64.dp)
        )
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.recording_title), style = MaterialTheme.typography.headlineSmall)
        // The time below never rolls over into hours: 3725 seconds shows as 62:05.
        Spacer(Modifier.height(8.dp))
        // Minutes, then seconds in two digits: 75 seconds shows as 1:15.
        Text(
            text = "%d:%02d".format(elapsedSeconds / 60, elapsedSeconds % 60),
            style = MaterialTheme.typography.displayMedium
        )
        Spacer(Modifier.height(32.dp))
        Button(onClick = onStop) {
            Icon(Icons.Default.Stop, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.recording_stop))
        }
        // Reuses processing_cancel, the same label as ProcessingScreen's back button.
        TextButton(onClick = onCancel) {
            Text(stringResource(R.string.processing_cancel))
        }
    }
}
