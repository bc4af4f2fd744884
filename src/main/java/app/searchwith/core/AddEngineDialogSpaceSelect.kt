/*
 * Option callback bound to one SpaceHandling mode; invoking it writes that mode into the dialog's
 * shared space state.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState
import app.searchwith.shared.domain.SpaceHandling

private class AddEngineDialogSpaceSelect(
    private val mode: SpaceHandling,
    private val spaceState: MutableState<SpaceHandling>
) : () -> Unit {
    override fun invoke() {
        setAddEngineDialogSpace(spaceState, mode)
    }
}
