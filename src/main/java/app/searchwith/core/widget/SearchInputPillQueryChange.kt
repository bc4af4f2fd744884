/*
 * Writes each new text value into the shared query state, replacing the previous one.
 */
package app.searchwith.core.widget

import androidx.compose.runtime.MutableState

private class SearchInputPillQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
