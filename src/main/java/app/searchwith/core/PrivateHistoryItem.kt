/*
 * Supplies a settings row, usable as lazy-list item content, that launches the history activity of
 * a separate app package.
 */
package app.searchwith.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable

class PrivateHistoryItem(private val context: Context) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationItem(
            title = "Private History",
            subtitle = "Browse and pin searches from your offline vault.",
            icon = Icons.Default.History,
            onClick = {
                context.startActivity(Intent().apply {
                    // An explicit component in another package: that app must be installed with
                    // the activity exported, or startActivity throws ActivityNotFoundException.
                    component = ComponentName("app.searchwith.history", "app.searchwith.history.HistoryActivity")
                })
            }
        )
    }
}
