/*
 * Shows a screen for managing search engines. An activity builds the database, repository and view
 * model, then hosts a Compose screen that lists engines under category tabs. The screen collects
 * the view model's engine list and derives from it both the tab names and the engines of the
 * chosen tab. It sends the pin, private, delete, account, reorder and add actions back to the view
 * model, whose updated list then redraws the screen. Flags in the screen's remembered state open
 * the reorder, add and account dialogs, and closing a dialog clears its flag. Reordering renumbers
 * the display order of the whole list before saving it.
 */
package app.searchwith.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.searchwith.core.iap.IapManager
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.data.SessionMode
import app.searchwith.shared.domain.SpaceHandling
import app.searchwith.shared.ui.SearchViewModel
import app.searchwith.shared.ui.SearchViewModelFactory
import app.searchwith.shared.ui.SearchWithTopAppBar
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope

/**
 * Hosts the engine management screen and owns the objects that feed its view model: database, then
 * repository, then view model.
 */
class EngineManagementActivity : ComponentActivity() {
    /**
     * Opened only on first access, which happens when the view-model factory needs the repository.
     * Each activity instance passes its own new MainScope to the database.
     */
    private val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }
    private val repository by lazy { SearchRepository(database.searchEngineDao()) }
    
    /**
     * The viewModels delegate keeps the SearchViewModel across configuration changes, so the
     * engine list is not reloaded from scratch on rotation.
     */
    private val viewModel: SearchViewModel by viewModels {
        SearchViewModelFactory(repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built with the activity as context; only its theme preference is read here.
        val preferenceManager = PreferenceManager(this)
        
        setContent {
            // The theme is read once from the stored preference when first composed.
            val currentTheme = remember { mutableStateOf(preferenceManager.themePreference) }
            
            SearchWithTheme(themePreference = currentTheme.value) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The screen gets the activity's view model, so every list change made from
                    // the screen goes through it.
                    EngineManagementScreen(viewModel)
                }
            }
        }
    }
}

/**
 * Lists engines by category tab and hosts the reorder, add and account dialogs. All list changes
 * go through the view model, and the collected allEngines flow supplies the new list afterwards.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EngineManagementScreen(viewModel: SearchViewModel) {
    // Collected only while the lifecycle is at least STARTED. Every later value recomputes the
    // categories and the filtered list below.
    val allEngines by viewModel.allEngines.collectAsStateWithLifecycle()
    var showReorderDialog by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }
    // Holds the engine whose account dialog is open; null means the dialog is closed.
    val selectedEngineForLogin = remember { mutableStateOf<SearchEngine?>(null) }
    val context = LocalContext.current
    val iapManager = remember { IapManager(context) }
    val isAiAppInstalled = remember { isPackageInstalled(context, "app.searchwith.ai") }

    // The Pinned tab always comes first, followed by each category once in sorted order. For
    // example, engines in General, AI and General give Pinned, AI, General.
    val categories = remember(allEngines) {
        listOf("Pinned") + allEngines.map { it.category }.distinct().sorted()
    }
    // Survives recomposition but is not reset when the list changes, so it can name a category
    // that no longer has engines.
    var selectedCategory by remember { mutableStateOf("Pinned") }

    // Recomputed only when the list or the tab changes. The Pinned tab gathers pinned engines from
    // every category, and both tabs sort by displayOrder.
    val filteredEngines = remember(allEngines, selectedCategory) {
        if (selectedCategory == "Pinned") {
            allEngines.filter { it.isPinned }.sortedBy { it.displayOrder }
        } else {
            allEngines.filter { it.category == selectedCategory }.sortedBy { it.displayOrder }
        }
    }

    Scaffold(
        topBar = {
            SearchWithTopAppBar(
                title = "Manage Engines",
                actions = {
                    IconButton(onClick = { showReorderDialog = true }) {
                        Icon(Icons.Default.Sort, "Reorder")
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { (context as? Activity)?.finish() }) {
                        // Back finishes the hosting activity when the composition's context is an
                        // Activity. Otherwise the tap does nothing.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showAddDialog = true }) {
                // Only raises the flag. The dialog itself is composed further down while the flag
                // is true.
                Icon(Icons.Default.Add, "Add Engine")
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // When the selected category has vanished from the list, indexOf gives -1 here.
            PrimaryScrollableTabRow(
                selectedTabIndex = categories.indexOf(selectedCategory),
                edgePadding = 0.dp,
                containerColor = Color.Transparent,
                indicator = { tabPositions ->
                    val pos = categories.indexOf(selectedCategory)
                    if (pos in tabPositions.indices) {
                        // Drawn only when the selected index is a real tab position. This skips
                        // the -1 case, for example after deleting the last engine of the open
                        // category.
                        TabRowDefaults.PrimaryIndicator(Modifier.tabIndicatorOffset(tabPositions[pos]))
                    }
                },
                divider = {}
            ) {
                // Tapping a tab changes selectedCategory, which recomputes filteredEngines and so
                // changes the list shown.
                categories.forEach { category ->
                    Tab(
                        selected = selectedCategory == category,
                        onClick = { selectedCategory = category },
                        text = { Text(category) }
                    )
                }
            }

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Each row receives the engine and forwards the tapped engine back through its
                // callbacks.
                items(filteredEngines) { engine ->
                    EngineListItem(
                        engine = engine,
                        isNew = viewModel.isNewEngine(engine.id),
                        onTogglePinned = {
                            viewModel.toggleEnginePinned(it)
                        },
                        onTogglePrivate = {
                            viewModel.toggleEnginePrivate(it)
                        },
                        onDelete = {
                            val isRecommended = db.EngineRepository.recommendedEngines.any { it.id == engine.id }
                            if (isRecommended) {
                                // Recommended engines, matched by id alone, go through
                                // removeRecommendedEngine. Any other engine is deleted by id.
                                viewModel.removeRecommendedEngine(engine.id)
                            } else {
                                viewModel.deleteEngine(engine.id)
                            }
                        },
                        onToggleAccountBind = { current ->
                            if (current.isCaptured) {
                                // A captured engine is logged out at once by clearing both name
                                // and token, with no dialog. Setting the engine instead opens
                                // AccountSessionDialog below.
                                viewModel.updateAuthSession(current.id, null, null)
                            } else {
                                selectedEngineForLogin.value = current
                            }
                        }
                    )
                }
            }
        }

        if (showReorderDialog) {
            // Filtered and sorted exactly as in movePinnedEngine, so a row's index here matches
            // the index that function finds for the same engine.
            val pinnedEngines = allEngines.filter { it.isPinned }.sortedBy { it.displayOrder }
            AlertDialog(
                onDismissRequest = { showReorderDialog = false },
                confirmButton = {
                    TextButton(onClick = { showReorderDialog = false }) { Text(stringResource(R.string.ok)) }
                },
                title = { Text("Reorder Pinned Engines") },
                text = {
                    LazyColumn {
                        itemsIndexed(pinnedEngines) { index, engine ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).padding(vertical = 8.dp)
                            ) {
                                Text(engine.name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                                
                                // Up is disabled on the first row and down on the last.
                                // movePinnedEngine also ignores moves past either end.
                                IconButton(
                                    onClick = { movePinnedEngine(allEngines, engine.id, -1, viewModel) },
                                    enabled = index > 0
                                ) {
                                    Icon(Icons.Default.ArrowUpward, stringResource(R.string.up))
                                }
                                IconButton(
                                    onClick = { movePinnedEngine(allEngines, engine.id, 1, viewModel) },
                                    enabled = index < pinnedEngines.size - 1
                                ) {
                                    Icon(Icons.Default.ArrowDownward, stringResource(R.string.down))
                                }
                            }
                        }
                    }
                }
            )
        }
        
        if (showAddDialog) {
            // Confirming adds the engine and closes the dialog. Dismissing closes it without
            // adding anything.
            AddEngineDialog(
                onDismiss = { showAddDialog = false },
                onConfirm = { name, url, cat, space, pinned ->
                    val newId = (allEngines.maxOfOrNull { it.id } ?: 0) + 1
                    val newEngine = SearchEngine(
                        id = newId,
                        name = name,
                        urlPattern = url,
                        isPinned = pinned,
                        displayOrder = newId,
                        spaceHandling = space,
                        category = cat
                    )
                    viewModel.addEngine(newEngine)
                    showAddDialog = false
                }
            )
        }

        // Shown while an engine is selected. Bind and logout both update the session and then
        // clear the selection, which closes the dialog.
        selectedEngineForLogin.value?.let { engine ->
            AccountSessionDialog(
                engine = engine,
                onDismiss = { selectedEngineForLogin.value = null },
                onBind = { name, token ->
                    viewModel.updateAuthSession(engine.id, name, token)
                    selectedEngineForLogin.value = null
                },
                onLogout = {
                    viewModel.updateAuthSession(engine.id, null, null)
                    selectedEngineForLogin.value = null
                }
            )
        }
    }
}

/**
 * Swaps a pinned engine with its pinned neighbour in the given direction (-1 up, 1 down) and saves
 * the whole list renumbered. It reads the list passed in from the current composition, not a fresh
 * copy.
 */
private fun movePinnedEngine(
    allEngines: List<SearchEngine>,
    engineId: Int,
    direction: Int,
    viewModel: SearchViewModel
) {
    val pinned = allEngines.filter { it.isPinned }.sortedBy { it.displayOrder }
    val index = pinned.indexOfFirst { it.id == engineId }
    // An unknown id or an unpinned engine leaves the list unchanged.
    if (index == -1) return

    val targetIndex = index + direction
    // A move past the first or last pinned engine leaves the list unchanged.
    if (targetIndex !in pinned.indices) return

    val engineA = pinned[index]
    val engineB = pinned[targetIndex]

    // Only the two engines trade displayOrder values. Unpinned engines keep theirs, so the swap
    // can jump over unpinned engines that sit between them in the order.
    val updatedEngines = allEngines.map {
        when (it.id) {
            engineA.id -> engineA.copy(displayOrder = engineB.displayOrder)
            engineB.id -> engineB.copy(displayOrder = engineA.displayOrder)
            else -> it
        }
    }.sortedBy { it.displayOrder }

    // Renumbers every engine from 1 in sorted order. For example, pinned A at 2, unpinned C at 3
    // and pinned B at 5, with A moved down, swap to B 2, C 3, A 5 and are saved as B 1, C 2, A 3.
    viewModel.updateAllEngines(updatedEngines.mapIndexed { i, engine -> engine.copy(displayOrder = i + 1) })
}

/**
 * Collects name, URL, AI flag and space handling for a custom engine. Its fields start empty,
 * unticked and PLUS each time the dialog enters composition.
 */
@Composable
fun AddEngineDialog(onDismiss: () -> Unit, onConfirm: (String, String, String, SpaceHandling, Boolean) -> Unit) {
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var space by remember { mutableStateOf(SpaceHandling.PLUS) }
    var isAi by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(name, url, if (isAi) "AI" else "General", space, true) }) {
                Text(stringResource(R.string.confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text("Add Custom Engine") },
        text = {
            Column {
                TextField(value = name, onValueChange = { name = it }, label = { Text(stringResource(R.string.engine_name_hint)) })
                TextField(value = url, onValueChange = { url = it }, label = { Text(stringResource(R.string.search_engine_url_hint)) })
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
                    Checkbox(checked = isAi, onCheckedChange = { isAi = it })
                    Text("Is AI Service?", style = MaterialTheme.typography.bodySmall)
                }
                Text("Space Handling:", modifier = Modifier.padding(top = 8.dp))
                Row {
                    // One radio button per SpaceHandling entry, in declaration order, labelled
                    // with its lowercased name.
                    SpaceHandling.entries.forEach { mode ->
                        Row(modifier = Modifier.padding(end = 8.dp)) {
                            RadioButton(selected = space == mode, onClick = { space = mode })
                            Text(mode.name.lowercase(), modifier = Modifier.padding(start = 4.dp))
                        }
                    }
                }
            }
        }
    )
}

/**
 * Edits an engine's display name and auth token. The stored account name decides whether it offers
 * updating and logout or a first bind.
 */
@Composable
fun AccountSessionDialog(
    engine: SearchEngine,
    onDismiss: () -> Unit,
    onBind: (String, String) -> Unit,
    onLogout: () -> Unit
) {
    // A non-null account name marks the engine as bound. That switches the confirm label, shows
    // the Logout button and shows the "Currently bound" line.
    val accountName = engine.accountName
    // Prefilled from the engine, with an empty field for null. The edits survive recomposition for
    // as long as the dialog stays shown.
    var name by remember { mutableStateOf(accountName ?: "") }
    var token by remember { mutableStateOf(engine.authToken ?: "") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${engine.name} Identity") },
        confirmButton = {
            Button(onClick = { onBind(name, token) }) {
                val actionLabel = if (accountName != null) "Update Session" else "Bind Account"
                Text(actionLabel)
            }
        },
        dismissButton = {
            Row {
                if (accountName != null) {
                    // Logout is offered only when an account name is stored, and it is drawn in
                    // the theme's error colour.
                    TextButton(onClick = onLogout) { Text("Logout", color = MaterialTheme.colorScheme.error) }
                }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
        text = {
            Column {
                if (accountName != null) {
                    Text("Currently bound to: $accountName", style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(16.dp))
                }
                TextField(value = name, onValueChange = { name = it }, label = { Text("Display Name") })
                Spacer(Modifier.height(8.dp))
                TextField(value = token, onValueChange = { token = it }, label = { Text("Auth Token") })
            }
        }
    )
}

/**
 * One engine's row: its name (marked when new), pin and private toggles, the account button and
 * delete. Each control hands the engine to its callback.
 */
@Composable
fun EngineListItem(
    engine: SearchEngine,
    isNew: Boolean,
    onTogglePinned: (SearchEngine) -> Unit,
    onTogglePrivate: (SearchEngine) -> Unit,
    onDelete: (SearchEngine) -> Unit,
    onToggleAccountBind: (SearchEngine) -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
    ) {
        // The name takes the remaining width on a single line, and an ellipsis keeps the four
        // buttons visible.
        Text(if (isNew) "${engine.name} (New)" else engine.name, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        IconToggleButton(checked = engine.isPinned, onCheckedChange = { onTogglePinned(engine) }) {
            Icon(if (engine.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin, "Pin ${engine.name}")
        }
        // Checked only when the session mode is INCOGNITO. The callback hands over the engine, not
        // a new mode.
        IconToggleButton(checked = engine.sessionMode == SessionMode.INCOGNITO, onCheckedChange = { onTogglePrivate(engine) }) {
            Icon(if (engine.sessionMode == SessionMode.INCOGNITO) Icons.Filled.VisibilityOff else Icons.Outlined.Visibility, "Private ${engine.name}")
        }
        // The icon and its description follow isCaptured, matching the screen's choice between
        // logging out at once and opening the account dialog.
        IconButton(onClick = { onToggleAccountBind(engine) }) {
            Icon(
                if (engine.isCaptured) Icons.AutoMirrored.Filled.Logout else Icons.Filled.AccountCircle,
                if (engine.isCaptured) "Logout ${engine.name}" else "Account ${engine.name}"
            )
        }
        IconButton(onClick = { onDelete(engine) }) {
            Icon(Icons.Filled.Delete, "Delete ${engine.name}")
        }
    }
}

/**
 * getPackageInfo throws NameNotFoundException for a package it cannot find, and that case maps to
 * false. Other exceptions are not caught.
 */
fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

// The screen's UI state, read and written through the MutableState each holder is given.

internal fun setEngineManagementShowAddDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEngineManagementShowReorderDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Getters return the state's current value. Setters replace it, which recomposes whatever reads
 * that state.
 */
internal fun engineManagementSelectedCategory(state: MutableState<String>): String = state.value
internal fun setEngineManagementSelectedCategory(state: MutableState<String>, value: String) { state.value = value }
internal fun addEngineDialogName(state: MutableState<String>): String = state.value
internal fun setAddEngineDialogName(state: MutableState<String>, value: String) { state.value = value }
internal fun addEngineDialogUrl(state: MutableState<String>): String = state.value
internal fun setAddEngineDialogUrl(state: MutableState<String>, value: String) { state.value = value }
internal fun addEngineDialogSpace(state: MutableState<SpaceHandling>): SpaceHandling = state.value
internal fun setAddEngineDialogSpace(state: MutableState<SpaceHandling>, value: SpaceHandling) { state.value = value }
internal fun addEngineDialogAi(state: MutableState<Boolean>): Boolean = state.value
internal fun setAddEngineDialogAi(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun accountSessionDialogName(state: MutableState<String>): String = state.value
internal fun setAccountSessionDialogName(state: MutableState<String>, value: String) { state.value = value }
internal fun accountSessionDialogToken(state: MutableState<String>): String = state.value
internal fun setAccountSessionDialogToken(state: MutableState<String>, value: String) { state.value = value }

/** The icons of the screen's reorder and back buttons. */
internal object EngineManagementIcons {
    /**
     * Each value is a composable lambda drawing the same icon and description that the screen's
     * top bar uses for reorder and back.
     */
    val reorderIcon: @Composable () -> Unit = { Icon(Icons.Default.Sort, "Reorder") }
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
}
