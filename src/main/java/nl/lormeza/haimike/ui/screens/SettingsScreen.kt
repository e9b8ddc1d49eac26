/*
 * A settings page with a single choice, the transcription language. It marks currentLanguage among
 * a fixed list of BCP 47 tags and reports a tap through onLanguageSelected, and back navigation
 * goes through onBack. Nothing is stored here: the caller holds the value and decides what a
 * selection does.
 */
package nl.lormeza.haimike.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import nl.lormeza.haimike.R
import nl.lormeza.haimike.ui.components.RadioRow

/** Transcription languages as the transcription request takes them, Dutch first. */
private val LANGUAGES = listOf("nl-NL", "en-GB", "de-DE", "fr-FR")

/**
 * currentLanguage has to match a LANGUAGES entry exactly, case included, for a row to show as
 * selected; e.g. "nl-nl" marks none.
 */
@Composable
fun SettingsScreen(
    currentLanguage: String,
    onLanguageSelected: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(20.dp)
        ) {
            Text(stringResource(R.string.settings_transcription_language), style = MaterialTheme.typography.titleMedium)
            Text(
                text = stringResource(R.string.settings_transcription_language_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(8.dp))
            // Rows appear in list order. getDisplayLanguage names only the language, so two tags
            // with the same language and different regions would differ only in the code in
            // brackets.
            LANGUAGES.forEach { code ->
                RadioRow(selected = code == currentLanguage, onClick = { onLanguageSelected(code) }) {
                    // The language's Dutch name beside its code, e.g. "Nederlands (nl-NL)".
                    Text("${Locale.forLanguageTag(code).getDisplayLanguage(Locale.forLanguageTag("nl"))} ($code)")
                }
            }
        }
    }
}
