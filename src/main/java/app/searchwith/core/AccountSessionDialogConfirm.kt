/*
 * Confirm callback for the account session dialog that reads the current name and token states and
 * passes both to onBind.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class AccountSessionDialogConfirm(
    private val onBind: (String, String) -> Unit,
    private val nameState: MutableState<String>,
    private val tokenState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onBind(accountSessionDialogName(nameState), accountSessionDialogToken(tokenState))
    }
}
