/*
 * Shows a title, a determinate bar and the caller's status line, all centred, with one button that
 * hands control back through onBackToStart. The screen only displays what it is given and starts
 * or stops nothing itself.
 */
package nl.lormeza.haimike.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import nl.lormeza.haimike.R

/** Progress of upload, transcription and summary, from 0 to 1, with the current step's text. */
@Composable
fun ProcessingScreen(
    progress: Float,
    statusText: String,
    onBackToStart: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.processing_title), style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(24.dp))
        // Passed as a lambda, the form Material 3 takes for progress, so the bar reads the value
        // when it draws.
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        Text(
            text = statusText,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(32.dp))
        // Labelled with processing_cancel, the same string RecordingScreen uses for its cancel
        // button.
        TextButton(onClick = onBackToStart) {
            Text(stringResource(R.string.processing_cancel))
        }
    }
}
