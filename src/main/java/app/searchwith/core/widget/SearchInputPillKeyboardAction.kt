/*
 * Keyboard action callback that starts a search for the current query in a coroutine, passing the
 * stored engine id, engine name, activity, search callback and query state to
 * searchWithActiveEngine.
 */
package app.searchwith.core.widget

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import app.searchwith.shared.data.SearchEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SearchInputPillKeyboardAction(
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val activeEngineId: Int,
    private val activity: WidgetSearchInputActivity,
    private val activeEngineName: String,
    private val onSearch: (String, SearchEngine?) -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(actionScope: KeyboardActionScope) {
        // The query is read when the key is pressed, so a blank or whitespace-only value such as "
        // " does nothing, and the action returns without waiting for the launched search.
        if (query.value.isNotBlank()) scope.launch {
            searchWithActiveEngine(activeEngineId, activity, activeEngineName, onSearch, query)
        }
    }
}
