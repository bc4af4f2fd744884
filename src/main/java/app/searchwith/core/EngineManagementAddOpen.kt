/*
 * Click callback that opens the add engine dialog by setting its visibility state to true.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class EngineManagementAddOpen(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setEngineManagementShowAddDialog(showAddDialog, true)
    }
}
