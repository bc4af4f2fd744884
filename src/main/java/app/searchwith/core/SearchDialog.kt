/*
 * Builds the search sheet: a query field, two switches, a scrollable category tab row and an
 * engine grid. All of it runs on local remembered state plus the view model's engine flow. The tab
 * list is derived from the engines, and the grid shows the engines that pass the selected tab's
 * filter. A tap on a cell calls the launch callback with the switch values read at that moment.
 * Pin toggles go to the view model, whose flow re-emits and recomposes the grid.
 */
package app.searchwith.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.ui.SearchViewModel

/**
 * The query field, the ads and telemetry switches, and the engines by category tab ("Pinned"
 * first). Tapping an engine hands it, the query and both switches to [onLaunchSearch].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchDialog(
    modifier: Modifier,
    viewModel: SearchViewModel,
    initialQueryFromIntent: String,
    onLaunchSearch: (SearchEngine, String, Boolean, Boolean) -> Unit
) {
    // allEngines starts as an empty list, so until the first database emission only the Pinned tab
    // exists and the grid is empty.
    val engines by viewModel.allEngines.collectAsStateWithLifecycle()
    // remember has no key, so a new initialQueryFromIntent passed in later does not replace what
    // is in the field.
    var query by remember { mutableStateOf(initialQueryFromIntent) }
    // Ads start off and telemetry starts on every time the sheet enters the composition.
    var useAds by remember { mutableStateOf(false) }
    var useTelemetry by remember { mutableStateOf(true) }
    // Recomputed only when engines changes; e.g. categories Web, AI, Web give Pinned, AI, Web.
    val categories = remember(engines) { listOf("Pinned") + engines.map { it.category }.distinct().sorted() }
    // Not keyed to categories: if the selected category disappears, indexOf returns -1 and the tab
    // row falls back to index 0. The grid then shows no engines until another tab is picked.
    var selectedCategory by remember { mutableStateOf("Pinned") }

    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(app.searchwith.shared.R.string.hint_search_placeholder)) },
            singleLine = true
        )
        Row {
            LabeledSwitch("Ads", useAds) { useAds = it }
            LabeledSwitch("Telemetry", useTelemetry) { useTelemetry = it }
        }
        PrimaryScrollableTabRow(selectedTabIndex = categories.indexOf(selectedCategory).coerceAtLeast(0), edgePadding = 0.dp) {
            categories.forEach { category ->
                Tab(selected = selectedCategory == category, onClick = { selectedCategory = category }, text = { Text(category) })
            }
        }
        // Pinned gathers pinned engines from every category; any other tab matches the category
        // name exactly. The selection lambda reads useAds and useTelemetry at tap time. Unpinning
        // on the Pinned tab removes the card once the updated list arrives.
        EngineGrid(
            engines = engines.filter { if (selectedCategory == "Pinned") it.isPinned else it.category == selectedCategory },
            query = query,
            onEngineSelected = { engine, q -> onLaunchSearch(engine, q, useAds, useTelemetry) },
            onTogglePin = { viewModel.toggleEnginePinned(it) }
        )
    }
}

/**
 * The whole row is toggleable and the Switch gets a null callback, so a tap anywhere flips the
 * value once and the switch only displays it.
 */
@Composable
private fun LabeledSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.toggleable(value = checked, onValueChange = onCheckedChange).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.padding(end = 8.dp))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** The user's handle and total XP. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileBottomSheet(userName: String, totalXP: Int, onDismiss: () -> Unit) {
    // Dismissal is left to the caller through onDismiss; the sheet holds no state of its own.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(userName, style = MaterialTheme.typography.headlineSmall)
            Text("Total XP: $totalXP", style = MaterialTheme.typography.titleMedium)
        }
    }
}
