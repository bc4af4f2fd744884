/*
 * Top bar action that shows the reorder icon and opens the reorder dialog when tapped.
 */
package app.searchwith.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class EngineManagementReorderButton(
    private val showReorderDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // remember keeps the same click object across recompositions instead of creating a new one
        // each time.
        IconButton(
            onClick = remember { EngineManagementReorderOpen(showReorderDialog) },
            content = EngineManagementIcons.reorderIcon
        )
    }
}
