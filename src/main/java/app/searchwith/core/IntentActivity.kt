package app.searchwith.core

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.searchwith.shared.data.SearchDatabase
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

    private val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }
    private val repository by lazy { SearchRepository(database.searchEngineDao()) }
    private val viewModel: SearchViewModel by viewModels {
        SearchViewModelFactory(repository)
    }
    private val ipcManager by lazy { IPCManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound here and unbound in onDestroy, so each bind has one matching unbind.
        ipcManager.bindServices()
        
        handleIncomingIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent rebuilds the sheet through setContent; a null intent is ignored.
        intent?.let { handleIncomingIntent(it) }
    }

    private fun handleIncomingIntent(intent: Intent) {
        val text = handleTextIntent(intent)
        val imgUri = handleImageIntent(intent)

        // Nothing usable was shared, so close without showing any UI.
        if (text == null && imgUri == null) {
            finish()
            return
        }

        // A shared image with no text opens the sheet with an empty query. After an engine is
        // picked, finish is delayed 500 ms while the browser launch is handed off.
        setContent {
            SearchWithTheme {
                EngineSelectionBottomSheet(
                    initialQuery = text ?: "",
                    initialImageUrl = imgUri,
                    viewModel = viewModel,
                    onDismiss = { finish() },
                    onEngineSelected = { engine, intentUrl, currentQuery ->
                        // Secure Logging (Notifies & Local DB)
                        performSecureLogging(currentQuery, engine.name, false)
                        launchBrowser(this@IntentActivity, intentUrl, engine)
                        window.decorView.postDelayed({ finish() }, 500)
                    },
                    onViewHtml = { currentQuery ->
                        // Open the query through a link handled by this app
                        val lensUrl = "https://app-host.example/?q=${android.net.Uri.encode(currentQuery)}"
                        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(lensUrl)).apply {
                            // Limits resolution to this app's own package, so no other installed
                            // handler is offered the link.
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
     * Runs on the main dispatcher and is not tied to this activity, so the logging can still
     * complete after the activity finishes.
     */
    private fun performSecureLogging(query: String, engineName: String, isAdSupported: Boolean) {
        MainScope().launch {
            // Match Interests
            val interests = database.interestDao().getAllInterests().first()
            val category = CategoryMatcher.match(query, interests)
            
            // Notify Core App
            ipcManager.logSearch(
                category = category,
                engine = engineName,
                mode = "EPHEMERAL",
                isAutomated = isAdSupported,
                suppressNotification = false
            )
            
            // Log search history
            ipcManager.logSearchHistory(query, engineName, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ipcManager.unbindServices()
    }

    private fun handleTextIntent(intent: Intent): String? {
        val action = intent.action
        if (Intent.ACTION_PROCESS_TEXT == action) {
            // The extra may be styled text; toString keeps only the plain characters.
            return intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
        } else if (Intent.ACTION_SEND == action) {
            // A SEND intent without a MIME type yields no text.
            val type = intent.type ?: return null
            if (type.startsWith("text/")) {
                return intent.getStringExtra(Intent.EXTRA_TEXT)
            }
        }
        return null
    }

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
            setPackage("com.google.android.googlequicksearchbox")
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/*"
            // Lets the receiving app read the content URI it is given.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }
}
