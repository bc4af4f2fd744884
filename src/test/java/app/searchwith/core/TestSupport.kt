package app.searchwith.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.stubs.SuiteStandIns
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Read on every access, so it always gives the current test's application.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

/** Starts an activity as Android would on a touch screen, with the suite's stand-ins in place. */
inline fun <reified A : Activity> launch(intent: Intent = Intent(app, A::class.java)): ActivityScenario<A> {
    SuiteStandIns.register()
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    return ActivityScenario.launch(intent)
}

/**
 * Forgets the shared database, as a new process would: the next getDatabase opens it anew. It is
 * left open, as the filling that its opening started may still be writing to it.
 */
fun resetDatabase() {
    // Reflection clears the private cached instance. The receiver is null because the field is
    // static.
    SearchDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/**
 * Returns the shared instance. If resetDatabase has cleared it, this opens a new one with a fresh
 * MainScope.
 */
fun database(): SearchDatabase = SearchDatabase.getDatabase(app, MainScope())

/**
 * Blocks for the first value the engine flow emits, which is a snapshot of all rows.
 */
fun engines(): List<SearchEngine> = runBlocking { database().searchEngineDao().getAllEngines().first() }

/**
 * single throws unless exactly one engine has the name, so duplicate names also fail a test.
 */
fun engine(name: String): SearchEngine = engines().single { it.name == name }

/**
 * Polls the semantics tree until some node shows the text, for at most 10 seconds.
 */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The next intent the app handed to startActivity, waited for. */
fun ComposeTestRule.startedActivity(): Intent {
    // peek leaves the intent queued, and the read below then consumes it, so each started intent
    // is returned only once.
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** Waits, running the main looper, for what the app does in coroutines to show. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** Types into a field without focusing it: a focused field's blinking cursor keeps a dialog's window from ever idling here. */
fun SemanticsNodeInteraction.setText(text: String) = performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }

/** Waits, running the main looper, without a compose test rule. */
fun awaitMain(condition: () -> Boolean) {
    // The deadline is checked only between polls, so a condition that is already true returns at
    // once, even after the deadline.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Advances the main looper's clock by 20 ms and runs what falls due, then sleeps as long
        // so that background threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Clicks the node showing [text] in the activity's Compose content once it shows, without a compose test rule. */
fun clickText(activity: Activity, text: String) {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    // Expects the content view's first child to be a Compose view whose own first child is the
    // Compose root. Both casts throw for any other layout.
    val root = (content.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
    // Searches the merged tree, where the text inside a clickable row belongs to the row's node,
    // so that node's OnClick is the one found.
    fun node() = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        .firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    awaitMain { node() != null }
    // Calls the node's click action directly instead of dispatching a touch.
    node()!!.config[SemanticsActions.OnClick].action!!()
}
