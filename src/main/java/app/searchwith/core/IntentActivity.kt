/*
 * Takes text selected or shared from another app, or a shared image, and offers a bottom sheet of
 * search engines to run it on. IntentActivity pulls the query or image Uri out of the incoming
 * intent, finishes at once when there is neither, and otherwise hands both to
 * EngineSelectionBottomSheet. The sheet reads engines from SearchViewModel, groups them into
 * category tabs and reports the user's choice through callbacks. On a choice the activity reports
 * the search over IPCManager, opens the engine's URL or sends the image on, and then finishes. IPC
 * services are bound in onCreate and unbound in onDestroy.
 */
package app.searchwith.core

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.ipc.IPCManager
import app.searchwith.shared.logic.CategoryMatcher
import app.searchwith.shared.ui.SearchViewModel
import app.searchwith.shared.ui.SearchViewModelFactory
import app.searchwith.shared.ui.launchBrowser
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class IntentActivity : ComponentActivity() {

    /**
     * Built lazily, so the database is opened only on first use: by the view model factory or by
     * performSecureLogging.
     */
    private val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }
    private val repository by lazy { SearchRepository(database.searchEngineDao()) }
    /**
     * The factory runs only when the view model is first created, and that is the only place
     * repository is read.
     */
    private val viewModel: SearchViewModel by viewModels {
        SearchViewModelFactory(repository)
    }
    private val ipcManager by lazy { IPCManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding happens in onCreate and unbinding in onDestroy, so IPCManager has the whole
        // activity lifetime in which to serve logSearch calls made after a pick.
        ipcManager.bindServices()
        
        handleIncomingIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent rebuilds the sheet through setContent.
        handleIncomingIntent(intent)
    }

    /**
     * For ACTION_SEND the MIME type starts with either "text/" or "image/", never both. At most
     * one of text and imgUri is non-null, and for an image the sheet opens with an empty query.
     */
    private fun handleIncomingIntent(intent: Intent) {
        val text = handleTextIntent(intent)
        val imgUri = handleImageIntent(intent)

        // Nothing usable arrived, such as an unsupported action or a SEND with no type, so the
        // activity closes without showing any UI.
        if (text == null && imgUri == null) {
            finish()
            return
        }

        setContent {
            SearchWithTheme {
                // After a pick, the search is logged first. An image then goes through launchLens,
                // which ignores the engine URL, and text opens that URL through launchBrowser.
                // finish is posted to run 500 ms later instead of at once. Maximize instead
                // reopens the current query inside this app and finishes right away.
                EngineSelectionBottomSheet(
                    initialQuery = text ?: "",
                    uri = imgUri,
                    viewModel = viewModel,
                    onDismiss = { finish() },
                    onUrlSelected = { engine, intentUrl, currentQuery ->
                        // Secure Logging (Notifies & Local DB)
                        performSecureLogging(currentQuery, engine.name, false)
                        if (imgUri != null) launchLens(imgUri) else launchBrowser(this@IntentActivity, intentUrl, engine)
                        window.decorView.postDelayed({ finish() }, 500)
                    },
                    onMaximize = { currentQuery ->
                        // Open the query through a link handled by this app
                        val deepLinkUrl = "https://app-host.example/?q=${Uri.encode(currentQuery)}"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).apply {
                            // Uri.encode escapes the query before it goes into the link, so "a
                            // b&c" becomes "a%20b%26c". setPackage keeps the VIEW intent inside
                            // this app, so no other link handler can take it.
                            setPackage(packageName)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        startActivity(intent)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Runs in a new MainScope, not a lifecycle scope, so it is not cancelled when the activity
     * finishes 500 ms later. It takes only the first emission of the interests flow, matches the
     * query to a category, then sends logSearch and after it logSearchHistory, in that order.
     */
    private fun performSecureLogging(query: String, engineName: String, isAdSupported: Boolean) {
        MainScope().launch {
            // Match Interests
            val interests = database.interestDao().getAllInterests().first()
            val category = CategoryMatcher.match(query, interests)
            
            // Notify Core App
            ipcManager.logSearch(
                category = category,
                engineName = engineName,
                accountType = "EPHEMERAL",
                useAds = isAdSupported,
                useTelemetry = true
            )
            
            // Log search history
            ipcManager.logSearchHistory(query, engineName, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ipcManager.unbindServices()
    }

    /**
     * ACTION_PROCESS_TEXT carries a CharSequence, which is turned into a String. ACTION_SEND
     * counts only when its type starts with "text/", as in "text/plain". A missing type or any
     * other action yields null.
     */
    private fun handleTextIntent(intent: Intent): String? {
        val action = intent.action
        if (Intent.ACTION_PROCESS_TEXT == action) {
            return intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
        } else if (Intent.ACTION_SEND == action) {
            val type = intent.type ?: return null
            if (type.startsWith("text/")) {
                return intent.getStringExtra(Intent.EXTRA_TEXT)
            }
        }
        return null
    }

    /**
     * Only an ACTION_SEND whose type starts with "image/", as in "image/png", yields a Uri, read
     * from EXTRA_STREAM. Anything else gives null.
     */
    private fun handleImageIntent(intent: Intent): Uri? {
        val action = intent.action
        if (Intent.ACTION_SEND == action) {
            val type = intent.type ?: return null
            if (type.startsWith("image/")) {
                return intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            }
        }
        return null
    }

    private fun launchLens(uri: Uri?) {
        // Sends the image to the Google app
        val intent = Intent(Intent.ACTION_SEND).apply {
            // FLAG_GRANT_READ_URI_PERMISSION below lets the receiving app read the content Uri
            // that came with the share.
            setPackage("com.google.android.googlequicksearchbox")
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            // If the named package has no matching activity, startActivity throws. The catch then
            // clears the package so the system resolves the intent among all apps.
            startActivity(intent)
        } catch (e: Exception) {
            // Without the Google app, any app that takes a shared image gets it.
            startActivity(intent.setPackage(null))
        }
    }
}

/**
 * Draws the engine picker as a modal sheet with an editable query, a maximize button, category
 * tabs and an engine grid. It calls back to the activity and never launches anything itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EngineSelectionBottomSheet(
    initialQuery: String,
    uri: Uri?,
    viewModel: SearchViewModel,
    onDismiss: () -> Unit,
    onUrlSelected: (SearchEngine, String, String) -> Unit,
    onMaximize: (String?) -> Unit
) {
    val sheetState = rememberModalBottomSheetState()
    val enabledEngines by viewModel.allEngines.collectAsStateWithLifecycle()
    
    var query by remember { mutableStateOf(initialQuery) }
    // Stays false until the engine list has been non-empty at least once. This separates "still
    // loading" (spinner) from "loaded but nothing to show" (dismiss).
    var isInitialized by remember { mutableStateOf(false) }
    
    // Marks the engines as loaded once any arrive; with an image only image engines are offered
    val displayEngines = remember(enabledEngines, uri) {
        if (enabledEngines.isNotEmpty()) {
            isInitialized = true
        }
        if (uri != null) {
            enabledEngines.filter { it.isImageEngine }
        } else {
            enabledEngines
        }
    }

    val categories = remember(displayEngines) {
        // "Pinned" always comes first, followed by the distinct engine categories sorted.
        // Categories Web, Images, Web give Pinned, Images, Web.
        listOf("Pinned") + displayEngines.map { it.category }.distinct().sorted()
    }
    // The selection is not keyed to categories. If its category vanishes, indexOf returns -1, and
    // the indicator below then draws nothing.
    var selectedCategory by remember { mutableStateOf("Pinned") }

    if (isInitialized && displayEngines.isEmpty()) {
        // Keyed on Unit, so onDismiss runs once when the loaded list proves empty. Until the sheet
        // closes, the "No engines enabled." text shows.
        LaunchedEffect(Unit) {
            onDismiss()
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // query starts from initialQuery and is edited locally. The maximize button and
                // each engine pick use its current value.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(id = app.searchwith.shared.R.string.hint_search_placeholder)) },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(id = app.searchwith.shared.R.drawable.ic_search),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    },
                    maxLines = 3,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                IconButton(onClick = { onMaximize(query) }) {
                    Icon(
                        painter = painterResource(id = app.searchwith.shared.R.drawable.ic_maximize),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            if (!isInitialized) {
                CircularProgressIndicator(modifier = Modifier.padding(32.dp))
            } else if (displayEngines.isEmpty()) {
                Text(
                    text = "No engines enabled.",
                    modifier = Modifier.padding(32.dp)
                )
            } else {
                // Category Tabs
                PrimaryScrollableTabRow(
                    selectedTabIndex = categories.indexOf(selectedCategory),
                    edgePadding = 0.dp,
                    containerColor = Color.Transparent,
                    divider = { },
                    indicator = { tabPositions ->
                        val indicatorIndex = categories.indexOf(selectedCategory)
                        if (indicatorIndex != -1) {
                            // Drawn only when the selected category exists, because
                            // tabPositions[-1] would fail.
                            TabRowDefaults.PrimaryIndicator(
                                modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[indicatorIndex]) },
                                width = 48.dp,
                                shape = RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)
                            )
                        }
                    },
                    tabs = {
                        categories.forEach { category ->
                            Tab(
                                selected = selectedCategory == category,
                                onClick = { selectedCategory = category },
                                text = { 
                                    Text(
                                        text = category,
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = if (selectedCategory == category) FontWeight.Bold else FontWeight.Normal,
                                        color = if (selectedCategory == category) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            )
                        }
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))

                // "Pinned" holds pinned engines from every category, and any other tab holds only
                // that category's engines.
                val filteredEngines = remember(displayEngines, selectedCategory) {
                    if (selectedCategory == "Pinned") {
                        displayEngines.filter { it.isPinned }
                    } else {
                        displayEngines.filter { it.category == selectedCategory }
                    }
                }
                // The view model builds the URL from the engine and the query EngineGrid passes
                // back. Toggling a pin goes through the view model, and the change returns through
                // allEngines to re-filter the tabs.
                EngineGrid(filteredEngines, query, onEngineSelected = { engine, formattedQuery ->
                    onUrlSelected(engine, viewModel.getFormattedUrl(formattedQuery, engine), formattedQuery)
                }, onTogglePin = { engine ->
                    viewModel.toggleEnginePinned(engine)
                })
            }
        }
    }
}
