/*
 * Builds a full-width row of a radio button, a 12 dp gap and the caller's content, centred
 * vertically with 8 dp above and below. HomeScreen's record modes and SettingsScreen's languages
 * are both drawn with it.
 */
package nl.lormeza.haimike.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One choice of a list: the whole row selects it, its radio button shows whether it is chosen. */
@Composable
fun RadioRow(
    selected: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button gets no onClick of its own, so a tap on it falls through to the row's
        // selectable modifier and onClick is reached from one place only.
        RadioButton(selected = selected, onClick = null)
        Spacer(Modifier.width(12.dp))
        content()
    }
}
