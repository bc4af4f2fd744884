package app.searchwith.core

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.searchwith.shared.data.PreferenceManager
import app.searchwith.stubs.SuiteStandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    private fun search(query: String, engineName: String) {
        launch<MainActivity>()
        rule.waitForText(engineName)
        rule.onNode(hasSetTextAction()).performTextInput(query)
        // Matches the clickable card that carries the engine's name in the merged tree, so a plain
        // label with the same text is not picked.
        rule.onNode(hasText(engineName) and hasClickAction(), useUnmergedTree = false).performClick()
    }

    @Test
    fun webSearchIsLoggedThenOpensTheBrowserOnTheFormattedUrl() {
        search("red shoes", "Google")
        val intent = rule.startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The space is written as + for this seed entry, which sets no space handling of its own.
        assertEquals("https://www.google.com/search?q=red+shoes", intent.dataString)
        // The logs are read without waiting, since the search is logged before the browser is
        // started.
        val logged = SuiteStandIns.community.searches.single()
        assertEquals("Shopping", logged.category)
        assertEquals("Google", logged.engineName)
        // Telemetry is on by default; the next test's single tap turns it off.
        assertEquals(true, logged.useTelemetry)
        assertEquals("red shoes", SuiteStandIns.history.entries.single().query)
    }

    @Test
    fun withTelemetryOffTheCategoryIsRedacted() {
        launch<MainActivity>()
        rule.waitForText("Google")
        // One tap on the Telemetry control switches it off for the search that follows.
        rule.onNodeWithText("Telemetry").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("red shoes")
        rule.onNodeWithText("DuckDuckGo").performClick()
        assertEquals("https://duckduckgo.com/?q=red+shoes", rule.startedActivity().dataString)
        // With telemetry off, the search still runs, but the logged category is replaced by
        // Redacted.
        assertEquals("Redacted", SuiteStandIns.community.searches.single().category)
    }

    @Test
    fun aiEngineHandsTheQueryToTheAiApp() {
        search("explain kotlin", "ChatGPT")
        val intent = rule.startedActivity()
        // An AI engine opens no URL. The query is sent with ACTION_SEND to a fixed component in
        // the AI app, with the engine name and the telemetry state as extras.
        assertEquals(ComponentName("app.searchwith.ai", "app.searchwith.ai.AiIntentActivity"), intent.component)
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("explain kotlin", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("ChatGPT", intent.getStringExtra("EXTRA_AI_ENGINE"))
        assertEquals(true, intent.getBooleanExtra("EXTRA_IS_TELEMETRY_ENABLED", false))
    }

    @Test
    fun deepLinkFillsTheField() {
        // The deep link's q parameter fills the query field when the screen launches.
        launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/?q=cats")).setClass(app, MainActivity::class.java))
        rule.waitForText("Google")
        rule.onNode(hasSetTextAction()).assert(hasText("cats"))
    }

    @Test
    fun blankQueryLeavesTheCardsDisabled() {
        launch<MainActivity>()
        rule.waitForText("Google")
        // While the query is empty, the engine cards stay disabled.
        rule.onNodeWithText("Google").assertIsNotEnabled()
    }

    @Test
    fun profileSheetShowsTheHandleAndTheXpEarned() {
        search("red shoes", "Google")
        // Takes the browser intent, so the search has finished before the profile is opened.
        rule.startedActivity()
        rule.onNodeWithContentDescription("Profile").performClick()
        rule.waitForText(PreferenceManager(app).userHandle)
        // One completed search earns 10 XP.
        rule.waitForText("Total XP: 10")
    }
}
