/*
 * Text-change callback that stores each new name value from the account session dialog in its
 * state.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class AccountSessionDialogNameChange(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setAccountSessionDialogName(nameState, it)
    }
}
