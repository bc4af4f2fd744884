/*
 * Supplies a settings row, usable as lazy-list item content, whose tap opens an activity in a
 * separate app package by explicit component name; the row's look comes from
 * SettingsNavigationItem.
 */
package app.searchwith.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable

class CommunityItem(private val context: Context) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SettingsNavigationItem(
            title = "Community & Ranks",
            subtitle = "View global leaderboards and expert search pins.",
            icon = Icons.Default.People,
            onClick = {
                context.startActivity(Intent().apply {
                    // Package and class are both fixed, so only that exact activity can start; the
                    // other app must be installed and export it.
                    component = ComponentName("app.searchwith.community", "app.searchwith.community.CommunityHubActivity")
                })
            }
        )
    }
}
