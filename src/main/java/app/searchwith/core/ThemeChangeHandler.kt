/*
 * Applies a chosen theme: the callback runs first, then the choice is saved and the dialog is
 * hidden; if the callback throws, neither later step happens.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.ui.theme.ThemePreference


class ThemeChangeHandler(
    private val onThemeChange: (ThemePreference) -> Unit,
    private val prefsManager: PreferenceManager,
    private val showThemeDialog: MutableState<Boolean>
) : (ThemePreference) -> Unit {
    override fun invoke(it: ThemePreference) {
        onThemeChange(it)
        prefsManager.setThemePreference(it)
        showThemeDialog.value = false
    }

}
