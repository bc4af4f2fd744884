/*
 * Starts one of the app's screens under Robolectric, its host here, with the suite stand-ins of
 * stubs/ registered, and prints the texts on screen (README: "Start").
 *   -Dstart.activity  class under app.searchwith.core (default MainActivity), or SearchWidget
 *   -Dstart.action, -Dstart.data, -Dstart.text, -Dstart.type  the intent's action, data URI
 *                     (EXTRA_STREAM for SEND), EXTRA_TEXT / EXTRA_PROCESS_TEXT and MIME type
 */
package app.searchwith.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.emptyPreferences
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import androidx.test.core.app.ActivityScenario
import app.searchwith.core.widget.SearchWidget
import app.searchwith.stubs.SuiteStandIns
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @OptIn(ExperimentalGlanceApi::class)
    @Test
    fun start() {
        SuiteStandIns.register()
        val context = RuntimeEnvironment.getApplication()
        val name = System.getProperty("start.activity") ?: "MainActivity"
        if (name == "SearchWidget") {
            val views = runBlocking { SearchWidget().compose(context, state = emptyPreferences()) }
            show(name, viewTexts(views.apply(context, FrameLayout(context))))
            return
        }
        val action = System.getProperty("start.action") ?: Intent.ACTION_MAIN
        val intent = Intent(action).setClassName(context, "app.searchwith.core.$name")
        System.getProperty("start.type")?.let { intent.type = it }
        System.getProperty("start.data")?.let {
            if (action == Intent.ACTION_SEND) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(it)) else intent.data = Uri.parse(it)
        }
        System.getProperty("start.text")?.let {
            intent.putExtra(Intent.EXTRA_TEXT, it).putExtra(Intent.EXTRA_PROCESS_TEXT, it)
        }
        ActivityScenario.launch<Activity>(intent).use {
            repeat(30) { rule.waitForIdle(); Thread.sleep(100) }
            show(name, rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { nodeTexts(it) })
        }
    }

    private fun show(name: String, texts: List<String>) {
        println("---- $name shows:")
        texts.forEach { println("  $it") }
    }

    private fun nodeTexts(node: SemanticsNode): List<String> {
        val config = node.config
        val own = listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.let { "[field] $it" }) +
            (config.getOrNull(SemanticsProperties.Text) ?: emptyList()).map { it.text } +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()).map { "[icon] $it" }
        return own + node.children.flatMap { nodeTexts(it) }
    }

    private fun viewTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
