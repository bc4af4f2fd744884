/*
 * Tests the home-screen widget in three classes: the search input activity, with a compose rule,
 * and the engine selector and widget refresh, without one. The active engine is kept in the
 * widget_prefs preferences and in Glance state. The selector writes the preferences, and the
 * widget is redrawn from its state. Tests observe the widget by reading the TextViews that
 * Robolectric's AppWidgetManager holds for a placed id, after starting WorkManager, in whose
 * sessions Glance renders.
 */
package app.searchwith.core

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.startup.InitializationProvider
import app.searchwith.core.widget.SearchWidget
import app.searchwith.core.widget.SearchWidgetReceiver
import app.searchwith.core.widget.WidgetEngineSelectorActivity
import app.searchwith.core.widget.WidgetSearchInputActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The same preference file the widget code reads. Mode 0 is MODE_PRIVATE.
 */
private val widgetPrefs get() = app.getSharedPreferences("widget_prefs", 0)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WidgetSearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    private fun searchFromWidget(engineId: Int, engineName: String, query: String) {
        // Stores the active engine the way a selection would, before the input activity reads it.
        widgetPrefs.edit().putInt("active_engine_id", engineId).putString("active_engine_name", engineName).apply()
        // Opening the database first lets its fill finish before the activity looks the engine up.
        rule.waitFor { engines().isNotEmpty() }
        launch<WidgetSearchInputActivity>()
        rule.waitForText(engineName)
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.onNodeWithContentDescription("Search").performClick()
    }

    @Test
    fun typedQueryOpensTheActiveEngine() {
        // Unlike the + the main screen writes for this engine, the widget path writes the space as
        // %20, and & as %26.
        searchFromWidget(2, "DuckDuckGo", "red & shoes")
        val intent = rule.startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://duckduckgo.com/?q=red%20%26%20shoes", intent.dataString)
    }

    @Test
    fun aiEngineGetsTheQueryInTheAiApp() {
        searchFromWidget(7, "ChatGPT", "explain kotlin")
        val intent = rule.startedActivity()
        assertEquals(ComponentName("app.searchwith.ai", "app.searchwith.ai.AiIntentActivity"), intent.component)
        assertEquals("explain kotlin", intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun engineIconOpensTheEngineSelector() {
        launch<WidgetSearchInputActivity>()
        rule.waitForText("Google")
        // The first clickable node is the engine icon.
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        assertEquals(ComponentName(app, WidgetEngineSelectorActivity::class.java), rule.startedActivity().component)
    }

    @Test
    fun blankQueryDoesNothing() {
        searchFromWidget(2, "DuckDuckGo", "   ")
        // Sleeps and then runs the looper once, so any launch would already be queued. None must
        // be.
        Thread.sleep(300)
        rule.waitFor { true }
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}

/** Starts WorkManager, which runs Glance's sessions, as Android does at the app's start. */
private fun startApp() {
    // Creates the startup provider under this app's authority, which runs its initializers,
    // WorkManager among them.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "app.searchwith.core.androidx-startup")
}

/** Places a SearchWidget as a home screen does. */
private fun placeWidget(id: Int) {
    // A provider info naming the widget receiver is registered as installed and bound to the id,
    // so the id looks placed by a launcher.
    val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, SearchWidgetReceiver::class.java) }
    shadowOf(AppWidgetManager.getInstance(app)).run {
        addInstalledProvider(info)
        addBoundWidget(id, info)
    }
}

/**
 * Collects the text of every TextView in the tree, depth-first. Other views contribute nothing.
 */
private fun texts(view: View?): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Waits until the placed widget [id] shows [text]. */
private fun awaitWidgetShows(id: Int, text: String) =
    awaitMain { text in texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)) }

/**
 * Each class starts WorkManager once (one per process) and runs without a compose test rule: once
 * WorkManager is started, Compose under Robolectric no longer reports idle.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetSelectorTest {
    @After
    fun tearDown() = resetDatabase()

    @Test
    fun pickedEngineBecomesThePlacedWidgetsActiveEngine() {
        startApp()
        // The id can be any number, but it must match the one awaited at the end.
        placeWidget(7)
        val selector = Robolectric.buildActivity(WidgetEngineSelectorActivity::class.java).setup().get()
        clickText(selector, "Bing")
        awaitMain { selector.isFinishing }
        // Picking Bing writes its seed id, name and icon name to the preferences before the
        // activity finishes.
        assertEquals(3, widgetPrefs.getInt("active_engine_id", -1))
        assertEquals("Bing", widgetPrefs.getString("active_engine_name", null))
        assertEquals("ic_bing", widgetPrefs.getString("active_engine_icon", null))
        // The placed widget is then redrawn with the new engine's label.
        awaitWidgetShows(7, "Search with Bing")
    }
}

@RunWith(RobolectricTestRunner::class)
class WidgetRefreshTest {
    @Test
    fun placedWidgetIsDrawnOnUpdateAndRedrawnAfterBoot() {
        startApp()
        placeWidget(5)
        val receiver = ComponentName(app, SearchWidgetReceiver::class.java)
        // An update broadcast to the receiver for id 5 draws the widget. With no engine chosen, it
        // shows the first seed engine.
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(5))
        )
        awaitWidgetShows(5, "Search with Google")
        runBlocking {
            // Changes only the engine name in the widget's Glance state. Nothing is redrawn until
            // the boot broadcast.
            updateAppWidgetState(app, GlanceAppWidgetManager(app).getGlanceIdBy(5)) { it[SearchWidget.KEY_ENGINE_NAME] = "Wikipedia" }
        }
        // Boot must make the receiver redraw placed widgets from their stored state.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(receiver))
        awaitWidgetShows(5, "Search with Wikipedia")
    }
}
