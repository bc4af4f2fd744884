/*
 * Toggle callback that stores the add engine dialog's new AI flag in its state.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class AddEngineDialogAiChange(
    private val isAiState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setAddEngineDialogAi(isAiState, it)
    }
}
