/*
 * Checks that the settings screen's diagnostic row reports the engine count in a toast. The test
 * drives the activity directly and waits with awaitMain.
 */
package app.searchwith.core

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    @Test
    fun databaseDiagnosticShowsTheEngineCount() {
        val activity = Robolectric.buildActivity(RootSettingsActivity::class.java).setup().get()
        // Waits until every seed engine is stored, so the count reported is the full one.
        awaitMain { engines().size == db.EngineRepository.recommendedEngines.size }
        clickText(activity, "Database Diagnostic")
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // The count here equals the seven entries of the seed list.
        assertEquals("DB Engines: 7 (v14)", ShadowToast.getTextOfLatestToast())
    }
}
