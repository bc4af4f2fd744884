/*
 * Back button for the engine management screen, which wraps the shared back icon in an IconButton
 * that finishes the activity through EngineManagementBackAction.
 */
package app.searchwith.core

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class EngineManagementBackButton(
    private val context: Context
) {

    @Composable
    operator fun invoke() {
        IconButton(
            onClick = EngineManagementBackAction(context),
            content = EngineManagementIcons.backIcon
        )
    }
}
