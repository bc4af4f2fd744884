/*
 * Covers the root settings screen and the settings binder service. UI tests open the screen, wait
 * for the Theme row, tap rows, and check the started intent, the saved preference or the toast.
 * Service tests bind SettingsService directly, after setting the caller's uid and package
 * signatures in Robolectric's package manager so that the signature check runs against them. The
 * Clean-Pipe test joins the two: the row's switch, IapManager and the service must all report the
 * same pro state.
 */
package app.searchwith.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.searchwith.core.iap.IapManager
import app.searchwith.core.ipc.SettingsService
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.shared.ipc.ISettingsService
import app.searchwith.shared.ui.theme.ThemePreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class RootSettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    /**
     * Waiting for the first row ensures the content is composed before any lookup.
     */
    private fun open() = launch<RootSettingsActivity>().also { rule.waitForText("Theme") }

    @Test
    fun showsEveryRowAndBackCloses() {
        val screen = open()
        listOf(
            "Theme", "Manage Search Engines", "Community & Ranks", "Data Exchange Hub", "Private History",
            "Zero-Knowledge Sync", "Clean-Pipe (Pro)", "Database Diagnostic", "Force Re-populate"
        ).forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithContentDescription("Back").performClick()
        // Back finishes the activity instead of navigating inside it.
        screen.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun chosenThemeIsAppliedAndSaved() {
        open()
        // The theme row shows the current choice. Tapping it opens a chooser, where Dark is
        // picked.
        rule.onNodeWithText("Current: System").performClick()
        rule.onNodeWithText("Dark").performClick()
        rule.waitForText("Current: Dark")
        assertEquals(ThemePreference.DARK, PreferenceManager(app).themePreference)
        // Picking a theme closes the chooser, so its title no longer exists.
        rule.onNodeWithText("Choose Theme").assertDoesNotExist()
    }

    @Test
    fun rowsOpenTheEngineScreenAndTheSuiteApps() {
        open()
        rule.onNodeWithText("Manage Search Engines").performClick()
        assertEquals(ComponentName(app, EngineManagementActivity::class.java), rule.startedActivity().component)
        // Each suite row starts an explicit component in another package, written in the short
        // flattened form that unflattenFromString expands.
        mapOf(
            "Community & Ranks" to "app.searchwith.community/.CommunityHubActivity",
            "Private History" to "app.searchwith.history/.HistoryActivity",
            "Zero-Knowledge Sync" to "app.searchwith.cloud/.SyncActivity"
        ).forEach { (row, component) ->
            rule.onNodeWithText(row).performClick()
            assertEquals(ComponentName.unflattenFromString(component), rule.startedActivity().component)
        }
        rule.onNodeWithText("Data Exchange Hub").performClick()
        val hub = rule.startedActivity()
        // The hub is reached by action and package, not by component.
        assertEquals("app.searchwith.action.OPEN_ADS_HUB", hub.action)
        assertEquals("app.searchwith.ads", hub.`package`)
    }

    @Test
    fun syncRowWithoutTheSyncAppSaysSoInsteadOfCrashing() {
        open()
        // With activity checks on, starting the absent sync app fails, and the screen must show a
        // toast instead of crashing.
        shadowOf(app).checkActivities(true)
        rule.onNodeWithText("Zero-Knowledge Sync").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The sync app is not installed.", ShadowToast.getTextOfLatestToast())
    }

    private fun settingsService(callerUid: Int, callerPackage: String): ISettingsService {
        // Gives this app one signature and any other caller package a different one, so
        // checkSignatures matches only for this app's own package.
        val packages = shadowOf(app.packageManager)
        packages.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b"))
        if (callerPackage != app.packageName) {
            packages.installPackage(PackageInfo().apply { packageName = callerPackage; signatures = arrayOf(Signature("0c0d")) })
        }
        // Maps the uid to this single package, which is the list getPackagesForUid returns during
        // the check.
        packages.setPackagesForUid(callerUid, callerPackage)
        // Sets the uid that Binder.getCallingUid reports inside the service, as a real IPC call
        // would.
        ShadowBinder.setCallingUid(callerUid)
        // asInterface on a local binder returns the stub itself, so calls run in-process with the
        // uid set above.
        return ISettingsService.Stub.asInterface(Robolectric.setupService(SettingsService::class.java).onBind(Intent()))
    }

    @Test
    fun cleanPipeSwitchFollowsEachTapAndTheSettingsServiceReportsIt() {
        open()
        val row = rule.onNodeWithText("Clean-Pipe (Pro)")
        // Each tap flips the switch at once, and both IapManager and the service must then report
        // the new value.
        row.performClick().assertIsOn()
        assertTrue(IapManager(app).isProUser())
        // Calling as this app's own uid and package passes the signature check.
        assertTrue(settingsService(app.applicationInfo.uid, app.packageName).isProUser)
        row.performClick().assertIsOff()
        assertFalse(IapManager(app).isProUser())
        assertFalse(settingsService(app.applicationInfo.uid, app.packageName).isProUser)
    }

    @Test
    fun settingsServiceRefusesACallerSignedDifferently() {
        // The flag is set first, so the call would have a value to return and only the caller
        // check can make it throw.
        PreferenceManager(app).isProUser = true
        val service = settingsService(10_777, "org.example.other")
        // Reading the property makes the binder call, which must throw SecurityException for this
        // caller.
        assertThrows(SecurityException::class.java) { service.isProUser }
    }

    @Test
    fun forceRepopulateEmptiesTablesThatTheNextOpenRefills() {
        open()
        rule.waitFor { engines().isNotEmpty() }
        // The button empties the tables and asks for a restart rather than refilling at once.
        rule.onNodeWithText("Force Re-populate").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Database cleared. Restart app to re-populate.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, runBlocking { database().searchEngineDao().getCount() })
        // Forgetting the instance stands for the restart: the next open finds the tables empty and
        // fills in the seven seed engines again.
        resetDatabase()
        rule.waitFor { engines().size == 7 }
    }
}
