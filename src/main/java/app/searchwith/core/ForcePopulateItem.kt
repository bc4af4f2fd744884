/*
 * Composes the force re-populate row for the settings list and wires it the same way as the
 * diagnostic row. A SearchDatabase is obtained once and kept in this group's remembered slot.
 * Every composition wraps that database, the caller's scope and the context in a new
 * ForcePopulateAction, which becomes the click handler. Tapping the row therefore clears the
 * tables of that remembered instance.
 */
package app.searchwith.core

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import app.searchwith.shared.data.SearchDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ForcePopulateItem(
    private val context: Context,
    private val scope: CoroutineScope
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping
        if ((changed and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -803845029,
                    changed,
                    -1,
                    "app.searchwith.core.RootSettingsScreen.<anonymous>.<anonymous>.<anonymous> (RootSettingsActivity.kt:200)"
                )
            }
            // Remember the database instance across recompositions
            composer.startReplaceableGroup(1949626197)
            var remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                // This runs only while the slot is still Composer.Empty; the MainScope made here
                // goes only to getDatabase, while the click action runs on the scope passed into
                // this item.
                remembered = SearchDatabase.getDatabase(
                    context,
                    MainScope()
                )
                composer.updateRememberedValue(remembered)
            }
            // The cast assumes that this slot only ever holds the database written just above.
            val database = remembered as SearchDatabase
            composer.endReplaceableGroup()

            SettingsNavigationItem(
                title = "Force Re-populate",
                subtitle = "Wipes and restores default search engines.",
                icon = Icons.Filled.Refresh,
                onClick = ForcePopulateAction(scope, database, context),
                composer = composer,
                changed = 54
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
