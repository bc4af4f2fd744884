/*
 * Click callback that shows the reorder dialog by setting its visibility state to true.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

internal class EngineManagementReorderOpen(
    private val showReorderDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setEngineManagementShowReorderDialog(showReorderDialog, true)
    }
}
