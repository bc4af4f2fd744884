/*
 * Lays the engines out in a lazy grid of two fixed columns with 8dp gaps and wraps the tap
 * callbacks in small function objects. Each cell is built by index from the whole list, with the
 * query and both callbacks passed through. A search action binds one engine and the query to the
 * search callback, and a pin action binds one engine to the pin callback. The icon composable
 * draws a drawable only for a non-zero resource id.
 */
package app.searchwith.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.searchwith.shared.data.SearchEngine

/**
 * The engines as cards, two to a row; a tap hands the engine and [query] to [onEngineSelected].
 */
@Composable
fun EngineGrid(
    engines: List<SearchEngine>,
    query: String,
    onEngineSelected: (SearchEngine, String) -> Unit,
    onTogglePin: (SearchEngine) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(engines.size, contentType = EngineGridContentTypeLookup(EngineGridDefaultKey, engines)) {
            EngineGridItemContent(engines, query, onTogglePin, onEngineSelected)(this, it)
        }
    }
}

/**
 * Engine and query are fixed when the object is created, so invoking it later always sends those
 * values, even if the query field has changed since.
 */
internal class EngineGridSearchAction(
    private val onSearch: (SearchEngine, String) -> Unit,
    private val engine: SearchEngine,
    private val query: String
) : () -> Unit {
    override fun invoke() = onSearch(engine, query)
}

internal class EngineGridTogglePinAction(
    private val onTogglePin: (SearchEngine) -> Unit,
    private val engine: SearchEngine
) : () -> Unit {
    override fun invoke() = onTogglePin(engine)
}

/** The engine's drawable; nothing when [resId] is 0. */
@Composable
internal fun EngineGridIcon(resId: Int) {
    // Resource id 0 never names a resource, so painterResource is not called for it.
    if (resId != 0) Image(painterResource(resId), contentDescription = null, modifier = Modifier.padding(6.dp))
}
