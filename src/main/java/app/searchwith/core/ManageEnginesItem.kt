/*
 * Supplies a settings row, usable as lazy-list item content, that opens the search engine
 * management screen inside this app.
 */
package app.searchwith.core

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable

class ManageEnginesItem(private val context: Context) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The intent names EngineManagementActivity by class, so it resolves within this app and
        // needs no other package installed.
        SettingsNavigationItem(
            title = "Manage Search Engines",
            subtitle = "Configure, reorder, and login to your search contacts.",
            icon = Icons.Default.Search,
            onClick = {
                context.startActivity(Intent(context, EngineManagementActivity::class.java))
            }
        )
    }
}
