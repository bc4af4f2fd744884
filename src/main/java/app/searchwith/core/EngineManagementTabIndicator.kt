/*
 * Draws the selected tab's indicator by finding the selected category's position in the list and
 * placing a 64dp bar with rounded top corners under that tab.
 */
package app.searchwith.core

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class EngineManagementTabIndicator(
    private val categories: List<String>,
    private val selectedCategory: MutableState<String>
) {

    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        // indexOf returns the first match, so if a category name appears twice the indicator sits
        // under the earlier tab.
        val index = categories.indexOf(engineManagementSelectedCategory(selectedCategory))
        // An index of -1 means the selected category is not in the list, and then no indicator is
        // drawn rather than indexing tabPositions out of range.
        if (index != -1) {
            // tabPositions is indexed with the category index, so index 2 places the bar under the
            // third tab.
            TabRowDefaults.PrimaryIndicator(
                modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[index]) },
                width = 64.dp,
                shape = RoundedCornerShape(3.dp, 3.dp, 0.dp, 0.dp)
            )
        }
    }
}
