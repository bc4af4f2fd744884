/*
 * Shows a single-line search pill and turns the typed query into a launched search. onCreate reads
 * the active engine's id, name and icon from the widget_prefs preferences and passes them into the
 * SearchInputPill composable. When non-blank text is submitted from the keyboard or the arrow
 * button, the pill looks the engine up in the database by id, then by name, and calls
 * executeWidgetSearch. That method either sends the text to an AI activity in another package or
 * opens a URL built from the engine's template, then finishes the activity.
 */
package app.searchwith.core.widget

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.ui.ContactFavicon
import app.searchwith.shared.ui.launchBrowser
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class WidgetSearchInputActivity : ComponentActivity() {

    /**
     * The database is created on first access, and in this file that happens only inside the
     * search lambdas, so just opening the pill does not open it.
     */
    internal val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetch active engine info from SharedPreferences
        val prefs = getSharedPreferences("widget_prefs", MODE_PRIVATE)
        // -1 is the value used when no id has been saved, and the search-time lookup falls back to
        // the name whenever the id lookup yields null.
        val activeEngineId = prefs.getInt("active_engine_id", -1)
        // getString returns a nullable type even with a default, so the elvis repeats the default
        // to get a non-null String.
        val activeEngineName = prefs.getString("active_engine_name", "Google") ?: "Google"
        val activeEngineIcon = prefs.getString("active_engine_icon", "ic_google") ?: "ic_google"

        // onSearch routes the query to executeWidgetSearch, which leaves this screen once the
        // search is started.
        setContent {
            SearchWithTheme {
                SearchInputPill(
                    activeEngineId = activeEngineId,
                    activeEngineName = activeEngineName,
                    activeEngineIcon = activeEngineIcon,
                    onSearch = { query, engine -> executeWidgetSearch(query, engine) },
                    onSelectorRequest = WidgetEngineSelectorOpen(this)
                )
            }
        }
    }

    /**
     * A null engine only closes the screen. For a web engine, a query such as "cats & dogs" is
     * encoded by Uri.encode to "cats%20%26%20dogs" before it replaces the placeholder, so spaces
     * and ampersands cannot break the URL.
     */
    internal fun executeWidgetSearch(query: String, engine: SearchEngine?) {
        if (engine == null) {
            finish()
            return
        }

        // AI engines get an explicit intent to a fixed component in another package: the query
        // goes in EXTRA_TEXT and the engine's name in EXTRA_AI_ENGINE.
        if (engine.isAiEngine) {
            val intent = Intent().apply {
                component =
                    ComponentName(
                        "app.searchwith.ai",
                        "app.searchwith.ai.AiIntentActivity",
                    )
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, query)
                putExtra("EXTRA_AI_ENGINE", engine.name)
            }
            startActivity(intent)
        } else {
            // Every "{q}" in the template is replaced by the encoded query.
            launchBrowser(this, engine.urlPattern.replace("{q}", Uri.encode(query)), engine)
        }
        // Runs after either branch, so the input screen closes once the search has been handed
        // off.
        finish()
    }

    @Composable
    fun SearchInputPill(
        activeEngineId: Int,
        activeEngineName: String,
        activeEngineIcon: String,
        onSearch: (String, SearchEngine) -> Unit,
        onSelectorRequest: () -> Unit
    ) {
        // Holds the typed query across recompositions. Both submit paths read it at the moment of
        // submission.
        var text by remember { mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        // Database lookups are launched in this scope, which is cancelled when the pill leaves
        // composition.
        val coroutineScope = rememberCoroutineScope()

        // Runs once after the first composition, by which point the focusRequester modifier on the
        // TextField is attached, so the field takes focus as soon as the pill appears.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }

        Column(
            modifier = Modifier
                .padding(top = 100.dp)
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A corner radius of 28dp is half the 56dp height, which gives the bar fully rounded
            // ends.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(Color(0xCC202124), RoundedCornerShape(28.dp))
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the engine icon opens the engine selector through onSelectorRequest.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clickable { onSelectorRequest() },
                    contentAlignment = Alignment.Center,
                ) {
                    ContactFavicon(
                        iconUrl = activeEngineIcon,
                        size = 24.dp,
                        iconSize = 20.dp,
                    )
                    // Fills the 48dp engine box and aligns a small drop-down arrow to its
                    // bottom-end corner, inset 10dp, over the favicon.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(end = 10.dp, bottom = 10.dp),
                        contentAlignment = Alignment.BottomEnd
                    ) {
                        Icon(
                            Icons.Default.ArrowDropDown,
                            null,
                            Modifier.size(14.dp),
                            Color.White
                        )
                    }
                }

                // weight(1f) gives the field all the row width left between the two 48dp boxes.
                TextField(
                    value = text,
                    onValueChange = { newValue ->
                        text = newValue
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester),
                    placeholder = { Text(activeEngineName) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            // Resolve the active engine by id, falling back to its name
                            if (text.isNotBlank()) coroutineScope.launch {
                                // Blank text launches nothing. If neither the id nor the name
                                // matches an engine, onSearch is not called and the screen stays
                                // open.
                                val engine = database.searchEngineDao().getEngineById(activeEngineId)
                                    ?: database.searchEngineDao().getEngineByName(activeEngineName)
                                if (engine != null) onSearch(text, engine)
                            }
                        }
                    ),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                // Repeats the keyboard Search action so a tap submits the same way. Any change to
                // engine resolution has to be made in both places.
                IconButton(
                    onClick = {
                        // Resolve the active engine by id, falling back to its name
                        if (text.isNotBlank()) coroutineScope.launch {
                            val engine = database.searchEngineDao().getEngineById(activeEngineId)
                                ?: database.searchEngineDao().getEngineByName(activeEngineName)
                            if (engine != null) onSearch(text, engine)
                        }
                    },
                    modifier = Modifier.size(48.dp)
                ) {
                    // "Search" is the content description that accessibility services read for
                    // this button.
                    Icon(Icons.Default.ArrowUpward, "Search", tint = Color.White)
                }
            }
        }
    }
}
