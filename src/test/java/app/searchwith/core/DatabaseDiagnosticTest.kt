package app.searchwith.core

import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Without a compose test rule: the rule runs effects on a dispatcher that resumes them on Room's
 * threads, where no toast can be shown; here they run on the main thread, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class DatabaseDiagnosticTest {
    @After
    fun tearDown() = resetDatabase()

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun databaseDiagnosticShowsTheEngineCount() {
        val activity = Robolectric.buildActivity(RootSettingsActivity::class.java).setup().get()
        await { engines().size == db.EngineRepository.recommendedEngines.size }
        val compose = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
        val row = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Database Diagnostic" } }
        row.config[SemanticsActions.OnClick].action!!()
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("DB Engines: 7 (v14)", ShadowToast.getTextOfLatestToast())
    }
}
