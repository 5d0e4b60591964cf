/*
 * Drives SearchActivity end to end under Robolectric and checks the titles returned for fixed
 * queries: the loading spinner, tab switching, opening a result, the filter order and the search
 * history. The search helper waits for the field, types, then submits through the IME action, as
 * the keyboard's search key would.
 */
package tv.vhx.search

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.VHXApplication
import tv.vhx.player.PlayerActivity

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val rule = createAndroidComposeRule<SearchActivity>()

    private fun search(text: String, holdClock: Boolean = false) {
        rule.waitUntilExactlyOneExists(hasText("Search"), 5000)
        rule.onNodeWithText("Search").performTextInput(text)
        // With holdClock, the Compose clock stops advancing on its own, so the frame right after
        // submitting can be inspected before results replace the spinner.
        rule.mainClock.autoAdvance = !holdClock
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    private fun waitFor(text: String) = rule.waitUntilExactlyOneExists(hasText(text), 10_000)

    /**
     * Left edge in root coordinates, used to compare tab order.
     */
    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun queryShowsSpinnerThenVideosThenCollectionsOnTabTap() {
        search("mountain", holdClock = true)
        rule.mainClock.advanceTimeByFrame()
        // Both lists are still refreshing, so the loading screen shows an indeterminate indicator.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.mainClock.autoAdvance = true
        waitFor("Mountain Trails")
        rule.onNodeWithText("Collections").performClick()
        waitFor("Mountain Films")
    }

    @Test
    fun openingLiveResultStartsPlayerWithItsStream() {
        search("harbour")
        waitFor("Harbour Cam")
        rule.onNodeWithText("Harbour Cam").performClick()
        // Robolectric records the started intent instead of launching the player, so the test
        // reads the component and data from that intent.
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertEquals("http://localhost:8089/streams/2.m3u8", started.dataString)
    }

    @Test
    fun filterButtonPutsCollectionsFirst() {
        rule.waitUntilExactlyOneExists(hasText("Filters"), 5000)
        rule.onNodeWithText("Filters").performClick()
        assertEquals(true, VHXApplication.preferences.searchShouldDefaultToCollectionsTab)
        search("mountain")
        waitFor("Mountain Trails")
        assertTrue(left("Collections") < left("Videos"))
        rule.onNodeWithText("Filters").performClick()
        rule.waitForIdle()
        // The second tap flips the flag back, and key(collectionsFirst) rebuilds the results with
        // videos first.
        assertTrue(left("Videos") < left("Collections"))
    }

    @Test
    fun selectsCollectionsWhenNoVideos() {
        // A result must be displayed without any tab tap; the test expects results to open on
        // collections when no video matches.
        search("cooking")
        waitFor("Cooking Basics")
        rule.onNodeWithText("Cooking Basics").assertIsDisplayed()
    }

    @Test
    fun historyIsListedSearchedAndRemoved() {
        waitFor("Find videos and collections by title or description.")
        search("bread")
        waitFor("Bread at Home")
        // Clearing the field nulls the query, and with one entry stored the history screen shows.
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Recent searches")
        rule.onNodeWithText("bread").performClick()
        waitFor("Bread at Home")
        rule.onNode(hasSetTextAction()).performTextClearance()
        waitFor("Recent searches")
        // Removing the only entry empties the history, so the greeting returns and the stored list
        // is empty.
        rule.onNodeWithContentDescription("Remove").performClick()
        waitFor("Find videos and collections by title or description.")
        assertEquals(emptyList<String>(), VHXApplication.preferences.searchHistory)
    }
}
