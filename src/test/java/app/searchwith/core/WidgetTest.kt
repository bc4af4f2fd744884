package app.searchwith.core

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Configuration
import androidx.work.WorkManager
import app.searchwith.core.widget.SearchWidget
import app.searchwith.core.widget.SearchWidgetReceiver
import app.searchwith.core.widget.WidgetEngineSelectorActivity
import app.searchwith.core.widget.WidgetSearchInputActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

private val widgetPrefs get() = app.getSharedPreferences("widget_prefs", 0)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WidgetSearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    private fun searchFromWidget(engineId: Int, engineName: String, query: String) {
        widgetPrefs.edit().putInt("active_engine_id", engineId).putString("active_engine_name", engineName).apply()
        rule.waitFor { engines().isNotEmpty() }
        launch<WidgetSearchInputActivity>()
        rule.waitForText(engineName)
        rule.onNode(hasSetTextAction()).performTextInput(query)
        rule.onNodeWithContentDescription("Search").performClick()
    }

    @Test
    fun typedQueryOpensTheActiveEngine() {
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
    fun blankQueryDoesNothing() {
        searchFromWidget(2, "DuckDuckGo", "   ")
        Thread.sleep(300)
        rule.waitFor { true }
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}

/**
 * Without a compose test rule: once WorkManager (which runs Glance's sessions) is started,
 * Compose under Robolectric no longer reports idle.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetSelectorTest {
    @After
    fun tearDown() = resetDatabase()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @OptIn(ExperimentalGlanceApi::class)
    @Test
    fun pickedEngineBecomesTheWidgetsActiveEngine() {
        WorkManager.initialize(app, Configuration.Builder().build())
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(app, SearchWidgetReceiver::class.java) }
        shadowOf(AppWidgetManager.getInstance(app)).run {
            addInstalledProvider(info)
            addBoundWidget(7, info)
        }
        val selector = Robolectric.buildActivity(WidgetEngineSelectorActivity::class.java).setup().get()
        clickText(selector, "Bing")
        awaitMain { selector.isFinishing }
        assertEquals(3, widgetPrefs.getInt("active_engine_id", -1))
        assertEquals("Bing", widgetPrefs.getString("active_engine_name", null))
        assertEquals("ic_bing", widgetPrefs.getString("active_engine_icon", null))
        val state = runBlocking {
            getAppWidgetState(app, PreferencesGlanceStateDefinition, GlanceAppWidgetManager(app).getGlanceIdBy(7))
        }
        assertEquals(3, state[SearchWidget.KEY_ENGINE_ID])
        val shown = texts(runBlocking { SearchWidget().compose(app, state = state) }.apply(app, FrameLayout(app)))
        assertTrue("$shown", "Search with Bing" in shown)
    }
}
