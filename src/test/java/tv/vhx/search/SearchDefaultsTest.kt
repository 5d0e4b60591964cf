/*
 * Tests SearchDefaults.Results and its analytics effect with hand-built PagingData instead of the
 * API. Each Results test composes it inside AnimatedContent to get the scope it takes, then
 * changes state from the test and checks what is displayed or which events were sent.
 */
package tv.vhx.search

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.lists.Listable

@RunWith(RobolectricTestRunner::class)
class SearchDefaultsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Settled: neither loading nor failed, and not at the end of pagination.
     */
    private val notLoading = LoadState.NotLoading(false)

    @Test
    fun errorInEitherListShowsNoConnection() {
        // Refresh failed with no items; prepend and append are settled.
        val failed = flowOf(PagingData.from(emptyList<Listable.Item>(), LoadStates(LoadState.Error(IOException()), notLoading, notLoading)))
        val loaded = flowOf(PagingData.from(listOf(Listable.Item(1, "Loaded", "", ""))))
        // Snapshot state, so flipping it recomposes and swaps which list fails.
        var videosFail by mutableStateOf(true)
        rule.setContent {
            val videos = (if (videosFail) failed else loaded).collectAsLazyPagingItems()
            val collections = (if (videosFail) loaded else failed).collectAsLazyPagingItems()
            AnimatedContent(Unit) { SearchDefaults.Results(videos, collections, { _, _ -> }, this) }
        }
        rule.onNodeWithText("No connection", substring = true).assertExists()
        // The message must stay when the failure moves from videos to collections.
        videosFail = false
        rule.onNodeWithText("No connection", substring = true).assertExists()
    }

    @Test
    fun appendOnChosenTabKeepsIt() {
        fun page(title: String, append: LoadState = notLoading) = PagingData.from(listOf(Listable.Item(1, title, "", "")), LoadStates(notLoading, notLoading, append))
        val videos = flowOf(page("Ferries"))
        // A MutableStateFlow, so a new PagingData can be pushed into collections after the tab is
        // chosen.
        val collections = MutableStateFlow(page("Harbours"))
        rule.setContent {
            AnimatedContent(Unit) { SearchDefaults.Results(videos.collectAsLazyPagingItems(), collections.collectAsLazyPagingItems(), { _, _ -> }, this) }
        }
        rule.onNodeWithText("Collections").performClick()
        rule.waitForIdle()
        // An append starting on the chosen list must not send the tabs back to videos.
        collections.value = page("Harbours", append = LoadState.Loading)
        rule.onNodeWithText("Harbours").assertIsDisplayed()
    }

    @Test
    fun settledTabChangeSendsOneEvent() {
        val sections = mutableListOf<String>()
        lateinit var pager: PagerState
        // Captured from inside the composition so the test can scroll the pager from outside it.
        lateinit var scope: CoroutineScope
        rule.setContent {
            pager = rememberPagerState { 2 }
            scope = rememberCoroutineScope()
            HorizontalPager(pager) { Text("page $it") }
            // Page 0 stands for videos and page 1 for collections; the callback records each
            // event's thing.
            SearchDefaults.ResultsAnalyticsEffect(pager, videosPageIndex = 0, collectionsPageIndex = 1) { sections += it.thing }
        }
        rule.waitForIdle()
        assertEquals(emptyList<String>(), sections)
        // Scrolling to 1 twice and then to 0: the repeat is no change, so two events are expected,
        // in order.
        for (page in listOf(1, 1, 0)) {
            scope.launch { pager.animateScrollToPage(page) }
            rule.waitForIdle()
        }
        assertEquals(listOf("collections", "videos"), sections)
    }
}
