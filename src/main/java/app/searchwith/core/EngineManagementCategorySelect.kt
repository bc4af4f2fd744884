/*
 * Tab click callback bound to one category name; invoking it stores that name as the shared
 * selected category.
 */
package app.searchwith.core

import androidx.compose.runtime.MutableState

private class EngineManagementCategorySelect(
    private val category: String,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setEngineManagementSelectedCategory(selectedCategory, category)
    }
}
