/*
 * Settings row, usable as lazy-list item content, that launches a sync activity in a separate app
 * package and shows a long toast when that app is missing.
 */
package app.searchwith.core

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.runtime.Composable

class ZeroKnowledgeSyncItem(private val context: Context) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationItem(
            title = "Zero-Knowledge Sync",
            subtitle = "Securely backup your data using AES-256 encryption.",
            icon = Icons.Default.CloudSync,
            onClick = {
                try {
                    context.startActivity(Intent().apply {
                        // Explicit component in another package; startActivity throws
                        // ActivityNotFoundException if it cannot be resolved.
                        component = ComponentName("app.searchwith.cloud", "app.searchwith.cloud.SyncActivity")
                    })
                } catch (e: ActivityNotFoundException) {
                    // Catching the exception keeps a missing sync app from crashing the settings
                    // screen; the user gets this message instead.
                    Toast.makeText(context, "The sync app is not installed.", Toast.LENGTH_LONG).show()
                }
            }
        )
    }
}
