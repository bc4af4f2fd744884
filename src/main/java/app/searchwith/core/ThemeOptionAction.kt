/*
 * Binds one ThemePreference to a selection callback, so a no-argument click passes that preference
 * on.
 */
package app.searchwith.core

import app.searchwith.shared.ui.theme.ThemePreference

class ThemeOptionAction(
    private val onSelect: (ThemePreference) -> Unit,
    private val pref: ThemePreference
) : () -> Unit {
    override fun invoke() {
        onSelect(pref)
    }

}
