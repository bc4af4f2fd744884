package app.searchwith.core

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import app.searchwith.stubs.SuiteStandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IntentActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    /**
     * setClass targets the activity explicitly and keeps the action, type and extras the test set.
     */
    private fun share(intent: Intent) = launch<IntentActivity>(intent.setClass(app, IntentActivity::class.java))

    private val image = Uri.parse("content://media/external/images/1")

    private fun shareImage() = share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image))

    @Test
    fun selectedTextIsSearchedLoggedAndOpened() {
        // A text-selection intent carries its text in EXTRA_PROCESS_TEXT, and that text must land
        // in the query field.
        share(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "red shoes"))
        rule.waitForText("Google")
        rule.onNode(hasSetTextAction()).assert(hasText("red shoes"))
        rule.onNodeWithText("Google").performClick()
        assertEquals("https://www.google.com/search?q=red+shoes", rule.startedActivity().dataString)
        rule.waitFor { SuiteStandIns.history.entries.isNotEmpty() }
        val logged = SuiteStandIns.community.searches.single()
        // The query "red shoes" is expected to be logged under Shopping here, just as on the main
        // screen.
        assertEquals("Shopping", logged.category)
        assertEquals("EPHEMERAL", logged.accountType)
        assertEquals("red shoes", SuiteStandIns.history.entries.single().query)
    }

    @Test
    fun sharedImageOffersOnlyImageEnginesAndGoesToTheGoogleApp() {
        shareImage()
        rule.waitForText("Google Images")
        // An image share still shows the Pinned tab, but the only category it shows is Images,
        // never General.
        rule.onNodeWithText("Pinned").assertExists()
        rule.onNodeWithText("Images").assertExists()
        assertTrue(rule.onAllNodes(hasText("General")).fetchSemanticsNodes().isEmpty())
        // The typed text goes with the image, yet the result is a send intent and not a search
        // URL.
        rule.onNode(hasSetTextAction()).performTextInput("lamp")
        rule.onNodeWithText("Google Images").performClick()
        val intent = rule.startedActivity()
        assertEquals(Intent.ACTION_SEND, intent.action)
        // Robolectric does not check by default that a started activity exists, so the send intent
        // addressed to this package is recorded as it is.
        assertEquals("com.google.android.googlequicksearchbox", intent.`package`)
        assertEquals(image, intent.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun withoutTheGoogleAppTheImageGoesToAnotherImageApp() {
        // Registers another app that accepts image sends, so the fallback has somewhere to
        // resolve.
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_SEND, "image/*"))
        shareImage()
        // With activity checks on, starting the intent addressed to the absent package fails, so
        // the sheet has to fall back.
        shadowOf(app).checkActivities(true)
        rule.waitForText("Google Images")
        rule.onNode(hasSetTextAction()).performTextInput("lamp")
        rule.onNodeWithText("Google Images").performClick()
        val intent = rule.startedActivity()
        // The fallback leaves the package unset and keeps the same image stream.
        assertNull(intent.`package`)
        assertEquals(image, intent.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun nothingUsableFinishesAtOnce() {
        // A PDF share gives the sheet nothing to use, so the scenario is already destroyed when
        // launch returns.
        assertEquals(Lifecycle.State.DESTROYED, share(Intent(Intent.ACTION_SEND).setType("application/pdf")).state)
    }

    @Test
    fun maximizeOpensTheMainScreenWithTheEditedQuery() {
        val sheet = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cats"))
        rule.waitForText("Google")
        rule.onNode(hasSetTextAction()).performTextReplacement("cute cats")
        // The only node with the Button role is the maximize control.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        val deepLink = rule.startedActivity()
        // The edited query travels as a deep link, with %20 for the space, addressed to this app's
        // own package.
        assertEquals("https://app-host.example/?q=cute%20cats", deepLink.dataString)
        assertEquals(app.packageName, deepLink.`package`)
        // Closing the sheet first leaves the deep link's activity as the only one under test.
        sheet.close()
        // Launched as a plain Activity scenario, so that resolving the deep link, not the test,
        // chooses MainActivity.
        launch<Activity>(deepLink).onActivity { assertTrue(it is MainActivity) }
        rule.waitForText("Google")
        rule.onNode(hasSetTextAction()).assert(hasText("cute cats"))
    }
}
