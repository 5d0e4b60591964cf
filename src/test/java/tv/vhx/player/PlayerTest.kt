/*
 * Launches PlayerActivity under Robolectric on test streams and checks the live badge through the
 * Compose semantics tree.
 */
package tv.vhx.player

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Launches with the stream URI for an id and closes the scenario once the check returns.
     */
    private fun play(id: Int, check: () -> Unit) = ActivityScenario.launch<PlayerActivity>(
        Intent(ApplicationProvider.getApplicationContext(), PlayerActivity::class.java).setData(Uri.parse("http://localhost:8089/streams/$id.m3u8")),
    ).use { check() }

    @Test
    fun liveStreamShowsActiveThenRewoundBadge() = play(2) {
        // Waits for the active badge first.
        rule.waitUntilExactlyOneExists(hasText("LIVE"), 10_000)
        // The stub's live window is 120 s long with its default position at 102 s.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(72_000f) }
        // Setting the slider to 72,000 ms leaves it 102,000 − 72,000 = 30,000 ms behind the
        // default position, which the badge shows as -0:30.
        rule.waitUntilExactlyOneExists(hasText("LIVE -0:30"), 5000)
    }

    @Test
    fun nonLiveStreamShowsNoBadge() = play(1) {
        // A range up to 120,000 means the duration is known, so the absence check runs only after
        // the player has loaded.
        rule.waitUntilExactlyOneExists(hasProgressBarRangeInfo(ProgressBarRangeInfo(0f, 0f..120_000f)), 10_000)
        rule.onNodeWithText("LIVE", substring = true).assertDoesNotExist()
    }
}
