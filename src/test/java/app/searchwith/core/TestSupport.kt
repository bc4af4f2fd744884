package app.searchwith.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import app.searchwith.shared.data.SearchDatabase
import app.searchwith.shared.data.SearchEngine
import app.searchwith.stubs.SuiteStandIns
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

/** Starts an activity as Android would, with the suite's stand-ins in place. */
inline fun <reified A : Activity> launch(intent: Intent = Intent(app, A::class.java)): ActivityScenario<A> {
    SuiteStandIns.register()
    return ActivityScenario.launch(intent)
}

/** Closes the shared database, as a new process would find it: the next getDatabase opens it anew. */
fun resetDatabase() {
    val field = SearchDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as SearchDatabase?)?.close()
    field.set(null, null)
}

fun database(): SearchDatabase = SearchDatabase.getDatabase(app, MainScope())

fun engines(): List<SearchEngine> = runBlocking { database().searchEngineDao().getAllEngines().first() }

fun engine(name: String): SearchEngine = engines().single { it.name == name }

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** The next intent the app handed to startActivity, waited for. */
fun ComposeTestRule.startedActivity(): Intent {
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** Waits, running the main looper, for what the app does in coroutines to show. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
