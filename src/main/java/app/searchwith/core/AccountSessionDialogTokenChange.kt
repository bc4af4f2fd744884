/*
 * Text-change callback that stores each new token value from the account session dialog in its
 * state.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class AccountSessionDialogTokenChange(
    private val tokenState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setAccountSessionDialogToken(tokenState, it)
    }
}
