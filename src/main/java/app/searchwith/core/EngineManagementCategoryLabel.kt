/*
 * Draws one category tab's title and styles it by whether it matches the shared selected category.
 */
package app.searchwith.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class EngineManagementCategoryLabel(
    private val category: String,
    private val selectedCategory: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // Uses exact string equality, so a selected value of ai does not match a category named
        // AI.
        val selected = engineManagementSelectedCategory(selectedCategory) == category
        // A selected tab gets the primary color and bold weight, others get onSurfaceVariant and
        // normal weight, and both use labelLarge.
        Text(
            text = category,
            color = if (selected)
                MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
