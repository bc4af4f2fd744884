/*
 * Draws settings list rows: a navigation row and a switch row share one private layout. That
 * layout takes the row's tap behaviour as a modifier and its trailing content as a slot, so the
 * two public composables differ only in that modifier and slot. The plain functions at the end
 * reach the same rows through a composer supplied by the caller.
 */
package app.searchwith.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A settings row with icon, title and subtitle; a tap calls [onClick]. */
@Composable
fun SettingsNavigationItem(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    // The trailing slot is empty, so nothing follows the text.
    SettingsRow(title, subtitle, icon, Modifier.clickable(onClick = onClick)) {}
}

/** A settings row with a Switch; a tap anywhere on it flips [checked]. */
@Composable
fun SettingsSwitchItem(title: String, subtitle: String, icon: ImageVector, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable calls onCheckedChange with the opposite of checked, e.g. false when checked is
    // true; the caller must pass the new value back as checked for the switch to move.
    SettingsRow(title, subtitle, icon, Modifier.toggleable(value = checked, onValueChange = onCheckedChange)) {
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * The action modifier sits after fillMaxWidth and before padding, so the tap area and ripple cover
 * the full row, padding included.
 */
@Composable
private fun SettingsRow(title: String, subtitle: String, icon: ImageVector, action: Modifier, trailing: @Composable () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().then(action).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null)
        // weight(1f) gives the text column all width left over after the icon and the trailing
        // content, which pushes the trailing content to the end.
        Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
        trailing()
    }
}

/*
 * The forms the Function3 rows call with the composer they are given: each runs the composable
 * overload as a composable lambda, in that composer. Their JVM names differ from the composable
 * overloads', whose lowered signatures are the same. A row's `changed` is the changed mask of its
 * own parameters; the lambda takes none, so only its force bit is handed on (the rest would
 * read as "unchanged" and skip the row on recomposition).
 */

@JvmName("settingsNavigationItemIn")
fun SettingsNavigationItem(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit, composer: Composer, changed: Int) {
    // E.g. changed 0b0111 becomes 1 and 0b0110 becomes 0 after masking with 1.
    val content: @Composable () -> Unit = { SettingsNavigationItem(title, subtitle, icon, onClick) }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, changed and 1)
}

@JvmName("settingsSwitchItemIn")
fun SettingsSwitchItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    composer: Composer,
    changed: Int
) {
    // Same masking as above; title, subtitle, icon, checked and the callback reach the row through
    // the lambda's captures, not as parameters.
    val content: @Composable () -> Unit = { SettingsSwitchItem(title, subtitle, icon, checked, onCheckedChange) }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, changed and 1)
}
