/*
 * Click callback with the same logic as the keyboard action: it reads the shared query state when
 * clicked and only continues if that text is not blank.
 */
package app.searchwith.core.widget

import androidx.compose.runtime.MutableState
import app.searchwith.shared.data.SearchEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SearchInputPillSearchClick(
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val activeEngineId: Int,
    private val activity: WidgetSearchInputActivity,
    private val activeEngineName: String,
    private val onSearch: (String, SearchEngine?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // For a non-blank query, it launches searchWithActiveEngine in the given scope with the
        // stored engine details and returns without waiting.
        if (query.value.isNotBlank()) scope.launch {
            searchWithActiveEngine(activeEngineId, activity, activeEngineName, onSearch, query)
        }
    }
}
