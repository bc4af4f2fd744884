/*
 * Shows a gray 15 sp prompt with the active engine name; for the name X it reads "Search with X".
 */
package app.searchwith.core.widget

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun SearchInputPillLabel(
    activeEngineName: String,
) {
    Text(
        "Search with $activeEngineName",
        color = Color.Gray,
        fontSize = 15.sp
    )
}
