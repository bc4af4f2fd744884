/*
 * Looks up the widget's active engine in the database by id or by name, then reports it with the
 * current query; when no row matches, a null engine is passed on.
 */
package app.searchwith.core.widget

import androidx.compose.runtime.MutableState
import app.searchwith.shared.data.SearchEngine

/**
 * Resolves the active engine, then passes it and the query to onSearch.
 */
internal suspend fun searchWithActiveEngine(
    activeEngineId: Int,
    activity: WidgetSearchInputActivity,
    activeEngineName: String,
    onSearch: (String, SearchEngine?) -> Unit,
    query: MutableState<String>,
) {
    // An id of -1 means the engine is only known by its name
    val engine = if (activeEngineId == -1) {
        // With several engines of the same name, LIMIT 1 returns just one of them.
        activity.database.searchEngineDao().getEngineByName(activeEngineName)
    } else {
        activity.database.searchEngineDao().getEngineById(activeEngineId)
    }
    // The query is read after the lookup, so it includes later edits.
    onSearch(query.value, engine)
}
