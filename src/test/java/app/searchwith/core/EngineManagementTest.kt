/*
 * Drives the engine management screen through Compose semantics: category tabs, the pin and
 * private toggles, adding and deleting engines, reordering, and binding an account. Each test
 * opens the screen, waits for the first seed engine, and acts on nodes found by text or content
 * description. It then reads the database through engines and engine, using waitFor because writes
 * land asynchronously. Content descriptions join an action to an engine name, such as "Pin Google"
 * or "Delete Kagi", so changing those labels breaks the lookups.
 */
package app.searchwith.core

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.searchwith.shared.data.SessionMode
import app.searchwith.shared.domain.SpaceHandling
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp") // at w411dp a dialog with a text field never idles under Robolectric
class EngineManagementTest {
    /**
     * An empty rule, because the tests launch activities themselves through launch.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = resetDatabase()

    /** Waits for the list to show what the database already holds: the rows follow it asynchronously. */
    private fun shown(matcher: SemanticsMatcher) = rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun open() {
        launch<EngineManagementActivity>()
        // Waiting for a seed engine's name means the list has loaded from the database before any
        // node lookup.
        rule.waitForText("Google")
    }

    @Test
    fun tabsArePinnedThenTheSortedCategories() {
        open()
        val tabs = listOf("Pinned", "AI", "General", "Images", "Knowledge")
        // Reads each tab's left edge. Sorted edges mean the tabs run left to right in this order,
        // with Pinned first and the categories alphabetical.
        val lefts = tabs.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x }
        assertEquals(lefts.sorted(), lefts)
        // The opening tab lacks unpinned engines such as Bing, which appear under their own
        // category. ChatGPT is in AI, so General does not show it.
        rule.onNodeWithText("Bing").assertDoesNotExist()
        rule.onNodeWithText("General").performClick()
        rule.onNodeWithText("Bing").assertExists()
        rule.onNodeWithText("ChatGPT").assertDoesNotExist()
    }

    @Test
    fun pinAndPrivateTogglesChangeTheEngine() {
        open()
        rule.onNodeWithContentDescription("Private Google").performClick()
        // The first tap stores INCOGNITO for the engine. The switch is then awaited to read on,
        // because the row follows the stored value.
        rule.waitFor { engine("Google").sessionMode == SessionMode.INCOGNITO }
        shown(hasContentDescription("Private Google") and isOn())
        rule.onNodeWithContentDescription("Private Google").performClick()
        rule.waitFor { engine("Google").sessionMode == SessionMode.DEFAULT }
        shown(hasContentDescription("Private Google") and isOff())
        // The seed entry starts pinned, so one tap unpins it.
        rule.onNodeWithContentDescription("Pin Google").performClick()
        rule.waitFor { !engine("Google").isPinned }
    }

    @Test
    fun addedEnginesArePinnedInGeneralOrAiAndCanBeDeleted() {
        open()
        // Goes through the add dialog twice: once for a general engine, then once with the
        // dialog's toggle on for an AI engine.
        listOf(false, true).forEach { ai ->
            val name = if (ai) "Helper" else "Kagi"
            rule.onNodeWithContentDescription("Add Engine").performClick()
            // setText fills the field without focusing it. See that helper for why this matters.
            rule.onNodeWithText("Engine name").setText(name)
            rule.onNodeWithText("Search URL, {q} for the query").setText("https://$name.example/?q={q}")
            if (ai) rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
            // Picks the space option by the enum ordinal, so the dialog's selectable options must
            // follow SpaceHandling's declaration order.
            rule.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))[SpaceHandling.PERCENT.ordinal].performClick()
            rule.onNodeWithText("Confirm").performClick()
            // A new engine is listed with a "(New)" suffix. Waiting for that label also waits for
            // the insert.
            rule.waitForText("$name (New)")
            val added = engine(name)
            // The category comes only from the AI toggle, General or AI, and added engines start
            // pinned.
            assertEquals(if (ai) "AI" else "General", added.category)
            assertEquals(SpaceHandling.PERCENT, added.spaceHandling)
            assertEquals("https://$name.example/?q={q}", added.urlPattern)
            assertTrue(added.isPinned)
        }
        // Deletes one added engine and one seed engine, showing that both kinds can be removed.
        rule.onNodeWithContentDescription("Delete Kagi").performClick()
        rule.onNodeWithContentDescription("Delete Google").performClick()
        rule.waitFor { engines().none { it.name == "Kagi" || it.name == "Google" } }
    }

    @Test
    fun reorderSwapsPinnedEnginesAndRenumbersAll() {
        open()
        // Deleting id 2 directly through the DAO leaves a gap in display order: 1, then 3 to 7.
        runBlocking { database().searchEngineDao().deleteById(2) }
        // Waits until the deleted row has gone, so the Move up buttons index only the remaining
        // engines.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("DuckDuckGo")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Reorder").performClick()
        // Index 1 is the second pinned engine, Google Images. Moving it up trades display orders
        // with Google, 5 for 1.
        rule.onAllNodesWithContentDescription("Move up")[1].performClick()
        rule.waitFor { engine("Google Images").displayOrder == 1 }
        val ordered = engines()
        // After the swap the orders are Images 1, Bing 3, Wikipedia 4, Google 5, Pinterest 6 and
        // ChatGPT 7. Renumbering closes the gap and gives 1 to 6 in this name order.
        assertEquals(listOf("Google Images", "Bing", "Wikipedia", "Google", "Pinterest", "ChatGPT"), ordered.map { it.name })
        assertEquals((1..6).toList(), ordered.map { it.displayOrder })
    }

    @Test
    fun accountSessionBindsAndLogsOut() {
        open()
        rule.onNodeWithContentDescription("Account Google").performClick()
        // The account fields are filled through setText, so no field in the dialog takes focus.
        rule.onNodeWithText("Display Name").setText("ann@example.org")
        rule.onNodeWithText("Auth Token").setText("t0k3n")
        rule.onNodeWithText("Bind Account").performClick()
        // Binding marks the engine captured and stores both typed values.
        rule.waitFor { engine("Google").isCaptured }
        assertEquals("ann@example.org" to "t0k3n", engine("Google").let { it.accountName to it.authToken })
        shown(hasContentDescription("Logout Google"))
        rule.onNodeWithContentDescription("Logout Google").performClick()
        // Logging out puts the session back to DEFAULT and clears the stored account name.
        rule.waitFor { engine("Google").sessionMode == SessionMode.DEFAULT }
        assertEquals(null, engine("Google").accountName)
    }
}
