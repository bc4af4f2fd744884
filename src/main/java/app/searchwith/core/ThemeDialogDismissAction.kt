/*
 * Dismiss handler that hides the theme dialog by setting its shared flag to false.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState


class ThemeDialogDismissAction(
    private val showThemeDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showThemeDialog.value = false
    }

}
