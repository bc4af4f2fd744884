/*
 * Click handler that launches a coroutine on the given scope to clear every table of the database,
 * then tells the user in a long toast to restart the app; it inserts no rows itself.
 */
package app.searchwith.core

import android.content.Context
import android.widget.Toast

import app.searchwith.shared.data.SearchDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


class ForcePopulateAction(
    private val scope: CoroutineScope,
    private val database: SearchDatabase,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                database.clearAllTables()
                Toast.makeText(
                    context,
                    "Database cleared. Restart app to re-populate.",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                // A null exception message shows as the text null.
                Toast.makeText(
                    context,
                    "Error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

}
