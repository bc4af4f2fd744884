/*
 * Starts one of the app's screens under Robolectric, its host here, with the suite stand-ins of
 * stubs/ registered, and prints the texts on screen (README: "Start").
 *   -Dstart.activity  class under app.searchwith.core (default MainActivity), or SearchWidget (the
 *                     widget placed and updated as a home screen does)
 *   -Dstart.action, -Dstart.data, -Dstart.text, -Dstart.type  the intent's action, data URI
 *                     (EXTRA_STREAM for SEND), EXTRA_TEXT / EXTRA_PROCESS_TEXT and MIME type
 */
package app.searchwith.start

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.searchwith.core.widget.SearchWidgetReceiver
import app.searchwith.stubs.SuiteStandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The qualifiers give Robolectric a 411 by 891 dp screen, so the launched screen lays out at that
 * size when its texts are read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    /**
     * An empty compose rule starts no activity itself; the screen comes from ActivityScenario
     * below, and the rule only waits for idle and reads the semantics trees.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        SuiteStandIns.register()
        val context = RuntimeEnvironment.getApplication()
        // Without the property MainActivity starts; any value other than SearchWidget is taken as
        // a class name under app.searchwith.core.
        val name = System.getProperty("start.activity") ?: "MainActivity"
        if (name == "SearchWidget") {
            // As a home screen does: the app started (WorkManager runs Glance's sessions), the widget
            // placed, the update broadcast sent to its receiver; then what the placed widget shows.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "app.searchwith.core.androidx-startup")
            // Widget id 1 is bound to this provider and the same id is sent in
            // EXTRA_APPWIDGET_IDS, so the update reaches exactly the placed widget.
            val info = AppWidgetProviderInfo().apply { provider = ComponentName(context, SearchWidgetReceiver::class.java) }
            val widgets = shadowOf(AppWidgetManager.getInstance(context))
            widgets.addInstalledProvider(info)
            widgets.addBoundWidget(1, info)
            context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1))
            )
            // Gives an empty list while no view is set for widget 1 and also while that view holds
            // no TextView.
            fun shown() = widgets.getViewFor(1)?.let { viewTexts(it) }.orEmpty()
            // Polls up to 200 times, each round advancing the main looper 50 ms and sleeping 50 ms
            // of real time, so at most about 10 s of each; once texts appear the remaining rounds
            // skip both steps.
            repeat(200) { if (shown().isEmpty()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) } }
            show(name, shown())
            // Returning here keeps the widget path from launching an activity.
            return
        }
        val action = System.getProperty("start.action") ?: Intent.ACTION_MAIN
        val intent = Intent(action).setClassName(context, "app.searchwith.core.$name")
        System.getProperty("start.type")?.let { intent.type = it }
        System.getProperty("start.data")?.let {
            // With SEND the URI is attached as the EXTRA_STREAM extra; with any other action it
            // becomes the intent's data.
            if (action == Intent.ACTION_SEND) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(it)) else intent.data = Uri.parse(it)
        }
        System.getProperty("start.text")?.let {
            // The same text goes under both keys, so a screen reading either extra finds it.
            intent.putExtra(Intent.EXTRA_TEXT, it).putExtra(Intent.EXTRA_PROCESS_TEXT, it)
        }
        // The scenario takes its component from the intent; use closes it after printing, which
        // tears the activity down.
        ActivityScenario.launch<Activity>(intent).use {
            // Thirty rounds of compose idle plus 100 ms sleeps, about 3 s of real time, let work
            // that finishes asynchronously reach the screen before it is read.
            repeat(30) { rule.waitForIdle(); Thread.sleep(100) }
            // Every root is read, so composables in separate windows such as dialogs are printed
            // too, and the unmerged tree keeps each child's text on its own node.
            show(name, rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { nodeTexts(it) })
        }
    }

    /**
     * An empty list prints only the header line.
     */
    private fun show(name: String, texts: List<String>) {
        println("---- $name shows:")
        texts.forEach { println("  $it") }
    }

    /**
     * Walks depth first, a node's own texts before its children's; within a node the editable text
     * comes first, then each Text entry, then each description, so a node with EditableText "cats"
     * and description "Clear" gives "[field] cats" then "[icon] Clear".
     */
    private fun nodeTexts(node: SemanticsNode): List<String> {
        val config = node.config
        val own = listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" }) +
            (config.getOrNull(SemanticsProperties.Text) ?: emptyList()).map { it.text } +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()).map { "[icon] $it" }
        return own + node.children.flatMap { nodeTexts(it) }
    }

    /**
     * Children are read in index order; views that are neither TextView nor ViewGroup, such as
     * images, add nothing.
     */
    private fun viewTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
