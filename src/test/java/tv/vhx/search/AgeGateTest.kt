/*
 * Checks the age gate by choosing the mock age-signals value through preferences before each
 * launch, then waiting for either the blocked message or the search field.
 */
package tv.vhx.search

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val blocked = "This app is not available until a parent or guardian approves it."

    private fun launchShows(value: String, text: String) {
        // Stored before launch, because the activity asks for the status as soon as its content is
        // set.
        VHXApplication.preferences.mockAgeSignalsValue = value
        ActivityScenario.launch(SearchActivity::class.java).use { rule.waitUntilExactlyOneExists(hasText(text), 5000) }
    }

    @Test
    fun childDeniedIsBlocked() = launchShows("ChildDenied", blocked)

    @Test
    fun adultSeesSearch() = launchShows("AdultOrNA", "Search")

    @Test
    fun teenagerPendingIsBlockedForThreeLaunches() {
        // These launches share one application and so one integration; the test expects the block
        // to lift on the fourth launch.
        repeat(3) { launchShows("TeenagerPending", blocked) }
        ActivityScenario.launch(SearchActivity::class.java).use { rule.waitUntilExactlyOneExists(hasText("Search"), 5000) }
    }
}
