/*
 * Hosts the search screen. On create it binds the IPC services, reads an optional "q" query from a
 * VIEW deep link, and builds a Compose scaffold whose top bar opens a profile sheet or the
 * settings activity. The search dialog returns each chosen engine and query through
 * onLaunchSearch, which sends AI engines to a separate app by explicit intent and everything else
 * through executeStandardSearch. A standard search logs a category and a history entry over IPC
 * before opening the browser. Services are bound in onCreate and unbound in onDestroy, so
 * ipcManager's bindings last as long as the activity.
 */
package app.searchwith.core

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.data.SearchRepository
import app.searchwith.shared.ipc.IPCManager
import app.searchwith.shared.logic.CategoryMatcher
import app.searchwith.shared.ui.SearchViewModel
import app.searchwith.shared.ui.SearchViewModelFactory
import app.searchwith.shared.ui.SearchWithTopAppBar
import app.searchwith.shared.ui.launchBrowser
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Built on first access, so the database and the repository below are opened only when the
     * view model factory or a search first needs them.
     */
    val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }
    private val repository by lazy { SearchRepository(database.searchEngineDao()) }
    
    /**
     * The viewModels delegate keeps one SearchViewModel across configuration changes, and the
     * factory supplies it with the repository.
     */
    val viewModel: SearchViewModel by viewModels {
        SearchViewModelFactory(repository)
    }
    
    val ipcManager by lazy { IPCManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Binding is requested before setContent, so it has already been asked for by the time any
        // UI callback reaches ipcManager.
        ipcManager.bindServices()
        
        val prefs = PreferenceManager(this)
        // Read once from the launching intent. An empty string means no prefilled query.
        val initialQueryFromIntent = handleDeepLink(intent)
        
        setContent {
            // Seeded from the stored preference and remembered across recompositions.
            var themePreference by remember { mutableStateOf(prefs.themePreference) }
            var showProfileSheet by remember { mutableStateOf(false) }
            var totalXP by remember { mutableIntStateOf(0) }

            // Fetch XP when sheet is shown
            LaunchedEffect(showProfileSheet) {
                // The effect restarts on every change of the flag. This guard skips the fetch on
                // close, so XP is refetched each time the sheet opens and keeps its last value
                // while the sheet is closed.
                if (showProfileSheet) {
                    totalXP = ipcManager.getTotalXP()
                }
            }
            
            SearchWithTheme(themePreference = themePreference) {
                Scaffold(
                    topBar = {
                        SearchWithTopAppBar(
                            title = "SearchWith 🚀🔍🔒",
                            actions = {
                                IconButton(onClick = { showProfileSheet = true }) {
                                    Icon(Icons.Default.Person, contentDescription = "Profile")
                                }
                                IconButton(onClick = {
                                    startActivity(Intent(this@MainActivity, RootSettingsActivity::class.java))
                                }) {
                                    Icon(Icons.Default.Settings, contentDescription = "Settings")
                                }
                            }
                        )
                    }
                ) { padding ->
                    SearchDialog(
                        modifier = Modifier.padding(padding),
                        viewModel = viewModel,
                        initialQueryFromIntent = initialQueryFromIntent,
                        onLaunchSearch = launch@{ engine, query, useAds, useTelemetry ->
                            if (engine.isAiEngine) {
                                // AI engines return early, so they are neither logged over IPC nor
                                // opened in the browser here.
                                launchAiSummary(query, engine.name, useAds, useTelemetry)
                                return@launch
                            }
                            executeStandardSearch(engine, query, useAds, useTelemetry)
                        }
                    )

                    // Composed only while the flag is true. onDismiss clears the flag, which
                    // removes the sheet.
                    if (showProfileSheet) {
                        ProfileBottomSheet(
                            userName = prefs.userHandle,
                            totalXP = totalXP,
                            onDismiss = { showProfileSheet = false }
                        )
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent see this one. handleDeepLink is not run again here, so the
        // dialog's initial query stays the one from onCreate.
        setIntent(intent)
    }

    /**
     * For example, a VIEW intent whose data has the query string q=cats gives "cats". Any other
     * action, missing data or a missing parameter gives "".
     */
    private fun handleDeepLink(intent: Intent): String {
        if (intent.action == Intent.ACTION_VIEW) {
            return intent.data?.getQueryParameter("q") ?: ""
        }
        return ""
    }

    internal fun executeStandardSearch(engine: SearchEngine, query: String, useAds: Boolean, useTelemetry: Boolean) {
        // The work runs on the main dispatcher in a fresh scope for each call. That scope is not
        // tied to the activity's lifecycle.
        MainScope().launch {
            // With telemetry on, the query is matched against the first emitted list of interests.
            // With it off, the category is the fixed "Redacted", and the query is never
            // classified.
            val autoCategory = if (useTelemetry) {
                val interests = database.interestDao().getAllInterests().first()
                CategoryMatcher.match(query, interests)
            } else {
                "Redacted"
            }
            ipcManager.logSearch(
                category = autoCategory,
                engineName = engine.name,
                accountType = "LOGGED_IN",
                useAds = useAds,
                useTelemetry = useTelemetry
            )
            // Both log calls come before the browser opens, so each search is recorded before the
            // user leaves the app.
            ipcManager.logSearchHistory(query, engine.name, engine.iconResName)
            val url = viewModel.getFormattedUrl(query, engine)
            launchBrowser(this@MainActivity, url, engine)
        }
    }

    internal fun launchAiSummary(query: String, engineName: String, useAds: Boolean, useTelemetry: Boolean) {
        val aiIntent = Intent().apply {
            // The explicit component targets another package. If that activity is not installed,
            // startActivity throws ActivityNotFoundException.
            component = ComponentName("app.searchwith.ai", "app.searchwith.ai.AiIntentActivity")
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, query)
            putExtra("EXTRA_IS_AD_SUPPORTED", useAds)
            putExtra("EXTRA_IS_TELEMETRY_ENABLED", useTelemetry)
            putExtra("EXTRA_AI_ENGINE", engineName)
        }
        startActivity(aiIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the bindings made by bindServices in onCreate.
        ipcManager.unbindServices()
    }
}
