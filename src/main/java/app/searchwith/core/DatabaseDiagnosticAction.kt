/*
 * Click handler that launches a coroutine on the given scope, reads the search engine count from
 * the database and shows it in a long toast, or shows the failure instead.
 */
package app.searchwith.core

import android.content.Context
import android.widget.Toast

import app.searchwith.shared.data.SearchDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


class DatabaseDiagnosticAction(
    private val scope: CoroutineScope,
    private val database: SearchDatabase,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                val count = database.searchEngineDao().getCount()
                Toast.makeText(
                    context,
                    "DB Engines: $count (v14)",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                // Any Exception thrown by the count or by the first toast lands here; a null
                // message prints as the text null.
                Toast.makeText(
                    context,
                    "Diagnostic Error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

}
