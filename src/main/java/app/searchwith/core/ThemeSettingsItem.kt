/*
 * Settings row, usable as lazy-list item content, showing the current theme and opening a theme
 * picker by setting a shared flag to true.
 */
package app.searchwith.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.searchwith.shared.ui.theme.ThemePreference

class ThemeSettingsItem(
    private val currentTheme: ThemePreference,
    private val showThemeDialog: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The name is lowercased, then its first letter uppercased, e.g. DARK becomes Dark.
        val themeStr = currentTheme.name.lowercase().capitalize()
        // remember keeps one click lambda across recompositions; with no keys it holds the
        // showThemeDialog it captured first.
        SettingsNavigationItem(
            title = "Theme",
            subtitle = "Current: $themeStr",
            icon = Icons.Default.Palette,
            onClick = remember { { showThemeDialog.value = true } }
        )
    }
}
