/*
 * Wraps the activity's executeWidgetSearch as a two-argument callback, passing the query and
 * nullable engine straight through.
 */
package app.searchwith.core.widget

import app.searchwith.shared.data.SearchEngine

private class WidgetSearchExecute(
    private val activity: WidgetSearchInputActivity,
) : (String, SearchEngine?) -> Unit {
    override fun invoke(query: String, engine: SearchEngine?) {
        activity.executeWidgetSearch(query, engine)
    }
}
