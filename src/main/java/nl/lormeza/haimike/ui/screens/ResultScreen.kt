/*
 * Shows a finished recording's summary and transcript in two tabs, with top-bar actions to share
 * or copy whichever text the selected tab shows, and a floating button that hands control back
 * through onNewRecording. ResultScreen keeps the tab index and a short-lived copied flag in
 * remembered state. The body, the share button and the copy button all read the same activeText,
 * which follows the tab index. The two private helpers receive the composition's Context and that
 * text: sharing goes through a system chooser and copying through the clipboard service.
 */
package nl.lormeza.haimike.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.lormeza.haimike.R

/**
 * Stateless for its inputs: the caller supplies both texts and decides what a new recording means,
 * while tab choice and copy feedback live only in this composition.
 */
@Composable
fun ResultScreen(
    summary: String,
    transcript: String,
    onNewRecording: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The index is also each tab's position in the tabs list below, so it feeds TabRow directly;
    // any value other than 0 makes activeText pick the transcript.
    val selectedTab = remember { mutableIntStateOf(0) } // 0=Samenvatting, 1=Transcript
    // Drives the icon and label swap on the copy button; only the delayed coroutine in the copy
    // handler sets it back to false.
    val copied = remember { mutableStateOf(false) }

    // Recomputed on every recomposition, so switching to tab 1 makes the share and copy actions
    // work on the transcript right away.
    val activeText = if (selectedTab.intValue == 0) summary else transcript
    val tabs = listOf(
        stringResource(R.string.result_tab_summary),
        stringResource(R.string.result_tab_transcript)
    )

    Scaffold(
        modifier = modifier,
        topBar = {
            Column {
                TopAppBar(
                    title = { Text(stringResource(R.string.result_title)) },
                    actions = {
                        TextButton(
                            onClick = { shareSummary(context, activeText) },
                            enabled = activeText.isNotBlank()
                        ) {
                            Icon(Icons.Default.Share, contentDescription = stringResource(R.string.cd_share))
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(stringResource(R.string.result_share))
                        }
                        TextButton(
                            onClick = {
                                copyToClipboard(context, activeText)
                                copied.value = true
                                scope.launch {
                                    // Each tap launches its own coroutine and none cancels
                                    // another; after taps at 0 s and 1.5 s, the first coroutine
                                    // clears the flag at 2 s.
                                    delay(2000)
                                    copied.value = false
                                }
                            },
                            enabled = activeText.isNotBlank()
                        ) {
                            if (copied.value) {
                                Icon(Icons.Default.CheckCircle, contentDescription = stringResource(R.string.cd_copied), tint = MaterialTheme.colorScheme.primary)
                            } else {
                                Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.cd_copy))
                            }
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                when {
                                    copied.value -> stringResource(R.string.result_copied)
                                    else -> stringResource(R.string.result_copy)
                                }
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
                // Selection is driven by the shared state, so the highlighted tab, the shown text
                // and the exported text always agree.
                TabRow(selectedTabIndex = selectedTab.intValue) {
                    tabs.forEachIndexed { index, title ->
                        Tab(
                            selected = selectedTab.intValue == index,
                            onClick = { selectedTab.intValue = index },
                            text = { Text(title, maxLines = 1) }
                        )
                    }
                }
            }
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNewRecording,
                icon = { Icon(Icons.Default.Mic, contentDescription = stringResource(R.string.cd_new_recording)) },
                text = { Text(stringResource(R.string.result_new_recording)) }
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
            // isBlank treats both empty and whitespace-only text as missing, which matches the
            // enabled check on the share and copy buttons, so neither action is offered here.
            if (activeText.isBlank()) {
                Text(
                    text = if (selectedTab.intValue == 0) "Geen samenvatting beschikbaar."
                          else "Geen transcript beschikbaar.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Text(
                    text = activeText,
                    style = MaterialTheme.typography.bodyLarge,
                    lineHeight = MaterialTheme.typography.bodyLarge.lineHeight
                )
            }
            // Extra space after the text lets the last lines scroll clear of the floating action
            // button, which sits over the content.
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}

/** Offers the text to other apps through the system chooser. */
private fun shareSummary(context: Context, text: String) {
    // ACTION_SEND with type text/plain carries the text in EXTRA_TEXT, the form that text-sharing
    // targets read.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // Wrapping in a chooser shows the app picker on each share, titled with the share label.
    context.startActivity(Intent.createChooser(send, context.getString(R.string.result_share)))
}

/**
 * Puts the text on the system clipboard, replacing whatever clip was there before.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The app name is only the clip's label shown to the system, while the second argument is the
    // content that gets pasted.
    clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text))
}
