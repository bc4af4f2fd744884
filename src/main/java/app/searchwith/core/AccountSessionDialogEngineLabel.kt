/*
 * Draws the action button label for an engine's account session dialog.
 */
package app.searchwith.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.searchwith.shared.data.SearchEngine

private class AccountSessionDialogEngineLabel(
    private val engine: SearchEngine
) {

    @Composable
    operator fun invoke(button: RowScope) {
        // The label depends only on the engine: an engine with an accountName gets Update, and one
        // without gets Login.
        Text(if (engine.accountName != null) "Update" else "Login")
    }
}
