/*
 * Confirm callback for the add engine dialog that reads the name, URL, space handling and AI flag
 * states when invoked and hands them to onConfirm.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState
import app.searchwith.shared.domain.SpaceHandling

private class AddEngineDialogConfirm(
    private val onConfirm: (String, String, String, SpaceHandling, Boolean) -> Unit,
    private val nameState: MutableState<String>,
    private val urlState: MutableState<String>,
    private val spaceState: MutableState<SpaceHandling>,
    private val isAiState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional and must match onConfirm's parameter order; the second slot
        // always gets the literal Custom rather than any dialog input.
        onConfirm(
            addEngineDialogName(nameState),
            "Custom",
            addEngineDialogUrl(urlState),
            addEngineDialogSpace(spaceState),
            addEngineDialogAi(isAiState)
        )
    }
}
