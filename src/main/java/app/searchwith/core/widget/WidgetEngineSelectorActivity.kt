/*
 * Shows every engine in a scrolling list inside the app theme and turns a tap into a stored widget
 * choice. The list comes from a database flow collected with the lifecycle. A tap launches
 * selectEngine in the composition's coroutine scope. That function writes the preferences, updates
 * each placed widget's state, redraws all widgets and then closes the activity.
 */
package app.searchwith.core.widget

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.shared.ui.ContactFavicon
import app.searchwith.shared.ui.theme.SearchWithTheme
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Lists the engines; the one picked becomes the widgets' active engine, kept where both readers
 * look: "widget_prefs" (WidgetSearchInputActivity) and each widget's Glance state (SearchWidget).
 */
class WidgetEngineSelectorActivity : ComponentActivity() {
    /**
     * lazy delays the lookup until first use in onCreate, after the activity is attached and has a
     * usable context. The MainScope is used for seeding only if this call creates the shared
     * instance.
     */
    private val database by lazy { SearchDatabase.getDatabase(this, MainScope()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flow is fetched once, outside setContent, so recomposition does not query again.
        val allEngines = database.searchEngineDao().getAllEngines()
        setContent {
            SearchWithTheme {
                // The empty list shows until the first emission, so the list starts blank.
                val engines by allEngines.collectAsStateWithLifecycle(emptyList())
                val scope = rememberCoroutineScope()
                Surface {
                    LazyColumn {
                        items(engines) { engine ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { scope.launch { selectEngine(engine) } }.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ContactFavicon(iconUrl = engine.iconResName.orEmpty(), size = 32.dp, iconSize = 24.dp)
                                Text(engine.name, modifier = Modifier.padding(start = 16.dp))
                            }
                        }
                    }
                }
            }
        }
    }

    internal suspend fun selectEngine(engine: SearchEngine) {
        // Computed once so the preferences and every widget state store the same icon string.
        val icon = engine.iconResName.orEmpty()
        getSharedPreferences("widget_prefs", MODE_PRIVATE).edit()
            .putInt("active_engine_id", engine.id)
            .putString("active_engine_name", engine.name)
            .putString("active_engine_icon", icon)
            .apply()
        // getGlanceIds lists the widgets currently placed; with none, only the preferences are
        // written.
        GlanceAppWidgetManager(this).getGlanceIds(SearchWidget::class.java).forEach { glanceId ->
            updateAppWidgetState(this, glanceId) { state ->
                state[SearchWidget.KEY_ENGINE_ID] = engine.id
                state[SearchWidget.KEY_ENGINE_NAME] = engine.name
                state[SearchWidget.KEY_ENGINE_ICON] = icon
            }
        }
        // State updates alone do not redraw anything; updateAll recomposes every SearchWidget so
        // each shows the new engine.
        SearchWidget().updateAll(this)
        // finish comes last because it ends the activity, and with it the composition scope
        // running this coroutine; any step still pending would be cancelled.
        finish()
    }
}
