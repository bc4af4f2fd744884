/*
 * Draws one lazy-grid cell as a card for the engine at the given index, showing a circle colored
 * by session mode that holds the engine's drawable icon, followed by its name and a session label.
 * Whether the query is blank sets the cell's state: a blank query turns off click handling and
 * switches the card and name to dimmed colors. When a query is present, a tap hands the engine and
 * query to a search action built from onSearch. A long press hands the engine to an action built
 * from onTogglePin.
 */
package app.searchwith.core

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.data.SessionMode

@OptIn(ExperimentalFoundationApi::class)
internal class EngineGridItemContent(private val items: List<SearchEngine>, private val query: String, private val onTogglePin: (SearchEngine) -> Unit, private val onSearch: (SearchEngine, String) -> Unit) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(gridItem: LazyGridItemScope, index: Int) {
        // The index comes from the grid and must lie within items, or this read throws.
        val engine = items[index]
        // Cards only react to taps while a query is entered.
        val clickModifier = Modifier.fillMaxWidth().combinedClickable(
            enabled = query.isNotBlank(),
            onLongClick = EngineGridTogglePinAction(onTogglePin, engine),
            onClick = EngineGridSearchAction(onSearch, engine, query)
        )
        val elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        // A blank query gives a half-transparent surfaceVariant container so the disabled card
        // looks inactive; otherwise the default card colors apply.
        val color = if (query.isBlank()) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) else CardDefaults.cardColors()
        Card(modifier = clickModifier, colors = color, elevation = elevation) {
            Row(modifier = Modifier.padding(12.dp).fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                val context = LocalContext.current
                val icon = engine.iconResName
                // Resolves the icon name to a drawable id by name at runtime. The id is 0 when
                // iconResName is null or no drawable has that name, and the lookup reruns only
                // when the name changes.
                val resId = remember(icon) { icon?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0 }

                // The circle's color tells the session modes apart: outline for incognito, primary
                // for logged in, secondary for default.
                val baseColor = when (engine.sessionMode) {
                    SessionMode.INCOGNITO -> MaterialTheme.colorScheme.outline
                    SessionMode.LOGGED_IN -> MaterialTheme.colorScheme.primary
                    SessionMode.DEFAULT -> MaterialTheme.colorScheme.secondary
                }

                Surface(modifier = Modifier.size(32.dp), shape = CircleShape, color = baseColor) { EngineGridIcon(resId) }
                Spacer(modifier = Modifier.width(8.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = engine.name, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = if (query.isBlank()) Color.Gray else Color.Unspecified)
                    val suffix = when (engine.sessionMode) {
                        SessionMode.INCOGNITO -> "Incognito"
                        // Shows the account name up to its first @, or the whole name if it has
                        // none, or Bound when no account name is set.
                        SessionMode.LOGGED_IN -> engine.accountName?.substringBefore("@") ?: "Bound"
                        SessionMode.DEFAULT -> "Default"
                    }
                    Text("Session: $suffix", color = Color.Gray, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
