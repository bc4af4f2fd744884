/*
 * Composes the database diagnostic row for the settings list. On first composition it obtains a
 * SearchDatabase and stores it in the composer's slot, so later compositions reuse that instance
 * instead of calling getDatabase again. Each composition builds a fresh DatabaseDiagnosticAction
 * from the caller's scope, the remembered database and the context, and passes it as the row's
 * click handler.
 */
package app.searchwith.core

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import app.searchwith.shared.data.SearchDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class DatabaseDiagnosticItem(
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
                    955514842,
                    changed,
                    -1,
                    "app.searchwith.core.RootSettingsScreen.<anonymous>.<anonymous>.<anonymous> (RootSettingsActivity.kt:182)"
                )
            }
            // Remember the database instance across recompositions
            composer.startReplaceableGroup(1949625227)
            var remembered = composer.rememberedValue()
            // Composer.Empty marks an unused slot, which happens only the first time this group is
            // composed at this position; afterwards the stored database is returned.
            if (remembered === Composer.Empty) {
                remembered = SearchDatabase.getDatabase(
                    context,
                    MainScope()
                )
                composer.updateRememberedValue(remembered)
            }
            val database = remembered as SearchDatabase
            // The group must be closed after the slot read and write so that the slot stays at a
            // fixed place between compositions.
            composer.endReplaceableGroup()

            SettingsNavigationItem(
                title = "Database Diagnostic",
                subtitle = "Verify engine count and population state.",
                icon = Icons.Filled.BugReport,
                onClick = DatabaseDiagnosticAction(scope, database, context),
                composer = composer,
                changed = 54
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
