/*
 * Makes each theme dialog item's click handler a no-argument callable that passes that item's own
 * preference to the shared selection callback.
 */
package app.searchwith.core

import app.searchwith.shared.ui.theme.ThemePreference

/**
 * ThemeSelectionDialog の各項目のクリック時に [onSelect]([pref]) を呼ぶアクション。
 */
internal class ThemeSelectionItemClick(
    private val onSelect: (ThemePreference) -> Unit,
    private val pref: ThemePreference,
) : () -> Unit {
    /**
     * Passes the stored pref unchanged on every click.
     */
    override fun invoke() = onSelect(pref)
}
