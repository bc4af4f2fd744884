/*
 * Builds the root settings screen and its theme picker. The screen holds remembered state: a
 * purchase manager, a preference store, a pro flag and a dialog flag. It hands these to the list
 * content together with a coroutine scope. The dialog flag alone decides whether the picker is
 * shown. The picker's selection and dismiss handlers receive that same flag, and the selection
 * handler also gets the theme callback and the preferences.
 */
package app.searchwith.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.searchwith.core.iap.IapManager
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.ui.SearchWithTopAppBar
import app.searchwith.shared.ui.theme.ThemePreference

@Composable
fun RootSettingsScreen(currentTheme: ThemePreference, onThemeChange: (ThemePreference) -> Unit) {
    val context = LocalContext.current
    // remember keeps one IapManager and one PreferenceManager for the life of this composition,
    // instead of building new ones on every recomposition.
    val iapManager = remember { IapManager(context) }
    val prefs = remember { PreferenceManager(context) }
    // isProUser is read once, at first composition; a later change shows only if something writes
    // this state, which is handed to the list content.
    val isPro = remember { mutableStateOf(iapManager.isProUser()) }
    val showThemeDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = { SearchWithTopAppBar(title = "Settings", navigationIcon = { RootSettingsIconContent(context)() }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            content = RootSettingsLazyContent(currentTheme, showThemeDialog, context, isPro, iapManager, scope)
        )
    }

    // The dialog exists only while the flag is true; setting it to false removes the dialog on the
    // next recomposition.
    if (showThemeDialog.value) {
        ThemeSelectionDialog(
            currentTheme = currentTheme,
            onSelect = ThemeChangeHandler(onThemeChange, prefs, showThemeDialog),
            onDismiss = ThemeDialogDismissAction(showThemeDialog)
        )
    }
}

/** One row per ThemePreference; the current one is marked. */
@Composable
fun ThemeSelectionDialog(currentTheme: ThemePreference, onSelect: (ThemePreference) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Choose Theme") },
        text = {
            Column {
                // Rows follow the enum's declaration order: SYSTEM, LIGHT, DARK.
                ThemePreference.entries.forEach { pref ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = ThemeSelectionItemClick(onSelect, pref)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null, so the radio button takes no taps of its own; the
                        // clickable row handles them and the button only shows the state.
                        RadioButton(selected = pref == currentTheme, onClick = null)
                        // Turns an entry name into title case, e.g. DARK becomes Dark.
                        Text(pref.name.lowercase().replaceFirstChar { it.uppercase() })
                    }
                }
            }
        }
    )
}
