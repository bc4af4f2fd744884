/*
 * Text-change callback that stores each new URL value from the add engine dialog.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class AddEngineDialogUrlChange(
    private val urlState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setAddEngineDialogUrl(urlState, it)
    }
}
