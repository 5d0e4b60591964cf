/*
 * Builds the Compose UI for search: results split into a videos tab and a collections tab, plus an
 * error message, an empty state, a list of past queries, a loading spinner and a filter button.
 * Results takes two paging lists and shows them in a HorizontalPager under a tab row. Three
 * effects watch the load states of both lists and the pager. One clears keyboard focus, one jumps
 * to a tab that has content, and one reports tab changes to analytics. The stored preference fixes
 * the tab order, so every page index is chosen from it rather than fixed at 0 or 1.
 */
package tv.vhx.search

import android.content.res.Configuration
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.em
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.LazyPagingItems
import androidx.paging.LoadState
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.bigpicture.BigPictureEvent
import tv.vhx.collection.viewholders.VHXListItemHolder
import tv.vhx.lists.Listable
import tv.vhx.lists.RoundedCornersTabRow
import tv.vhx.ui.badge.ThumbnailBadgeBinder
import tv.vhx.util.Device

/**
 * Stateless holder of search composables; all state lives in the paging lists, the pager state and
 * the callers' lambdas passed in.
 */
object SearchDefaults {

    /**
     * Lays out the two result tabs, or a no-connection message when either list reports an error;
     * the item action callback is passed through unchanged to every grid row.
     */
    @Composable
    fun Results(
        videos: LazyPagingItems<Listable.Item>,
        collections: LazyPagingItems<Listable.Item>,
        onItemActionCallback: (VHXListItemHolder.ListItemAction, PositionInfo) -> Unit,
        animatedContentScope: AnimatedContentScope,
        modifier: Modifier = Modifier,
    ) {
        // Load user preference for default tab
        val shouldDefaultToCollections = VHXApplication.preferences.searchShouldDefaultToCollectionsTab

        // Pages and titles must stay in the same order, so both are keyed on the same flag; with
        // the flag set, page 0 is collections and page 1 is videos.
        val pages = remember(videos, collections, shouldDefaultToCollections) {
            if (shouldDefaultToCollections) listOf(collections, videos) else listOf(videos, collections)
        }
        val context = LocalContext.current
        // Titles are remembered per context, so they are re-read only when the context or the
        // order flag changes.
        val pageTitles = remember(context, shouldDefaultToCollections) {
            if (shouldDefaultToCollections) {
                listOf(
                    context.getString(R.string.general_item_detail_collections_section_title_text),
                    context.getString(R.string.general_item_detail_videos_section_title_text),
                )
            } else {
                listOf(
                    context.getString(R.string.general_item_detail_videos_section_title_text),
                    context.getString(R.string.general_item_detail_collections_section_title_text),
                )
            }
        }
        // An error in either list hides both tabs, even if the other list loaded fine.
        val noError = !videos.loadState.hasError && !collections.loadState.hasError
        // The page count comes from the titles list, which always has two entries here.
        val pagerState = rememberPagerState { pageTitles.size }
        val coroutineScope = rememberCoroutineScope()

        DismissKeyboardOnSearchEffect(videos, collections)
        // The indices are worked out from the flag at each call, so the effects follow the same
        // order as pages and pageTitles.
        SelectTabWithContentEffect(
            pagerState = pagerState,
            videos = videos,
            collections = collections,
            videosPageIndex = if (shouldDefaultToCollections) 1 else 0,
            collectionsPageIndex = if (shouldDefaultToCollections) 0 else 1,
        )

        // Analytics are skipped in inspection mode, so previews never send events.
        if (!LocalInspectionMode.current) {
            ResultsAnalyticsEffect(
                pagerState = pagerState,
                videosPageIndex = if (shouldDefaultToCollections) 1 else 0,
                collectionsPageIndex = if (shouldDefaultToCollections) 0 else 1,
            )
        }
        // Only this branch composes the pager; in the error branch the effects still run against a
        // pager state that has no pager attached.
        if (noError) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // targetPage is used instead of currentPage, so the highlight moves to the
                // destination tab as soon as a swipe or animated scroll starts.
                RoundedCornersTabRow(
                    items = pageTitles,
                    currentPage = pagerState.targetPage,
                    onPageClicked = { page ->
                        coroutineScope.launch { pagerState.animateScrollToPage(page) }
                    },
                    modifier = with(animatedContentScope) {
                        // The tab row enters sliding down from above by its own full height,
                        // because the offset lambda returns minus the height; clipToBounds keeps
                        // it from drawing outside its bounds while it slides.
                        Modifier
                            .clipToBounds()
                            .padding(top = 16.dp)
                            .animateEnterExit(
                                enter = slideInVertically(animationSpec = spring(stiffness = 200f)) { -it },
                            )
                    },
                )
                // Setting beyondViewportPageCount to the page count keeps both pages composed, so
                // the hidden tab's grid keeps its items and scroll position.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    beyondViewportPageCount = pagerState.pageCount,
                ) {
                    // An index with no list behind it renders an empty page.
                    SearchResultsLazyGrid(pages.getOrNull(it) ?: return@HorizontalPager, onItemActionCallback)
                }
            }
        } else {
            // Title and message are joined with a newline into one centered Text.
            Message(
                text = listOf(
                    stringResource(R.string.search_no_connection_title_error),
                    stringResource(R.string.search_no_connection_message_error),
                ).joinToString(separator = "\n"),
            )
        }
    }

    /**
     * fillMaxSize followed by wrapContentSize makes the text take its natural size, centered
     * inside the whole available area.
     */
    @Composable
    internal fun Message(
        text: String,
        modifier: Modifier = Modifier,
    ) {
        Text(
            text = text,
            modifier = modifier.fillMaxSize().wrapContentSize().padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 1.2.em,
        )
    }

    /**
     * Shows one paging list as a grid; reading lazyList[index] inside items is what makes the
     * paging library fetch more pages as rows come into view.
     */
    @Composable
    internal fun SearchResultsLazyGrid(
        lazyList: LazyPagingItems<Listable.Item>,
        onItemActionCallback: (VHXListItemHolder.ListItemAction, PositionInfo) -> Unit,
    ) {
        val activeConfig = ThumbnailBadgeBinder.configFlow.collectAsStateWithLifecycle()
        val orientation = LocalConfiguration.current.orientation
        // Only a tablet in landscape gets two columns; a phone in landscape or a tablet in
        // portrait gets one.
        val columns = if (Device.isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
        val context = LocalContext.current
        // The map is remembered per context and shared by every row, so all items in this grid
        // pass the same instance.
        val nextCollectionScreenActions = remember(context) { hashMapOf<Any, Any>() }

        // Overscroll effects are turned off for everything inside this grid.
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            ) {
                // A null entry is a placeholder that has not loaded yet, so that cell draws
                // nothing until the data arrives.
                items(lazyList.itemCount) { index ->
                    val item = lazyList[index] ?: return@items
                    // lastItem is true only for the final loaded index, and descriptions can
                    // expand only in the one-column layout; the section is always 0 because each
                    // grid holds a single list.
                    ListListableItemHolder(
                        slideshow = item,
                        lastItem = index == (lazyList.itemCount - 1),
                        nextCollectionScreenActions = nextCollectionScreenActions,
                        expandableDescription = (columns <= 1),
                        indexPath = IndexPath(section = 0, row = index),
                        listCardTemplate = ListCardTemplate.MEDIA_BADGES,
                        onAction = onItemActionCallback,
                    )
                }
            }
        }
    }

    /**
     * Effect to dismiss keyboard when search results change
     */
    @Composable
    private fun DismissKeyboardOnSearchEffect(
        videos: LazyPagingItems<*>,
        collections: LazyPagingItems<*>,
    ) {
        // Both load states are the effect keys, so focus is cleared on first composition and again
        // whenever either list starts, finishes or fails a load.
        val focusManager = LocalFocusManager.current
        LaunchedEffect(videos.loadState, collections.loadState) { focusManager.clearFocus() }
    }

    /**
     * Effect to automatically select tab with content when search results change
     */
    @Composable
    private fun SelectTabWithContentEffect(
        pagerState: PagerState,
        videos: LazyPagingItems<*>,
        collections: LazyPagingItems<*>,
        videosPageIndex: Int,
        collectionsPageIndex: Int,
    ) {
        // A list counts as empty unless its refresh has finished, so a list still loading never
        // wins the choice. For example, with the collections-first order, videos still refreshing
        // and five collections loaded, the result is collectionsPageIndex 0. When both are empty,
        // the pager falls back to the videos page.
        LaunchedEffect(videos.loadState.refresh, collections.loadState.refresh) {
            val videosCount = videos.takeIf { it.loadState.refresh is LoadState.NotLoading }?.itemCount ?: 0
            val collectionsCount = collections.takeIf { it.loadState.refresh is LoadState.NotLoading }?.itemCount ?: 0
            // Select only the first tab with not empty content
            // Videos is more preferred
            pagerState.scrollToPage(
                when {
                    videosCount > 0 -> videosPageIndex
                    collectionsCount > 0 -> collectionsPageIndex
                    else -> videosPageIndex
                }
            )
        }
    }

    /**
     * Analytics effect for search results tab switching
     *
     * Tracks which tab (Videos or Collections) the user is viewing
     * when search results are displayed.
     *
     * @param pagerState The pager state to observe
     * @param videosPageIndex The page index for Videos (0 or 1 depending on order)
     * @param collectionsPageIndex The page index for Collections (0 or 1 depending on order)
     * @param sendEvent The analytics event sender function
     */
    @Composable
    fun ResultsAnalyticsEffect(
        pagerState: PagerState,
        videosPageIndex: Int = 1,
        collectionsPageIndex: Int = 0,
        sendEvent: ((BigPictureEvent) -> Unit)? = AnalyticsClient::sendEvent,
    ) {
        // Seeded from the pager's current page, so the first settle on the starting page sends
        // nothing; only later changes count.
        var currentPage by remember(pagerState) { mutableIntStateOf(pagerState.currentPage) }
        // The effect restarts each time the settled page changes. That includes a programmatic
        // scrollToPage from SelectTabWithContentEffect as well as a user swipe or tab tap.
        LaunchedEffect(pagerState.settledPage) {
            val page = pagerState.settledPage
            if (currentPage != page) {
                // A page that matches neither index is reported with an empty section string.
                val section = when (page) {
                    videosPageIndex -> "videos"
                    collectionsPageIndex -> "collections"
                    else -> ""
                }
                // A null sender skips sending but still updates currentPage below, so a later
                // change is still measured against the right page.
                sendEvent?.let {
                    // The built event is handed to the sender through also, so the sender receives
                    // it exactly once per settled-page change.
                    Bex2.App.callToAction(
                        thing = section,
                        body = "search_results_tab",
                        path = "",
                        context = BigPictureEvent.Context.SEARCH_ITEMS,
                    ).build().also(it)
                }
            }
            // Recorded after the check, so moving 0 to 1 and back to 0 sends two events, while
            // settling again on 1 sends none.
            currentPage = page
        }
    }

    /**
     * Greeting shown before any search: an icon above a centered text, grouped in the vertical
     * middle with a 24 dp gap and kept 40 dp in from the sides.
     */
    @Composable
    fun EmptyState(modifier: Modifier = Modifier) {
        Column(
            modifier = modifier.padding(horizontal = 40.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_empty_search),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onBackground
            )
            Text(
                text = stringResource(R.string.search_greetings_message_text),
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center
            )
        }
    }


    /**
     * Lists past queries under a small heading; selecting or deleting an entry only reports its
     * string, and the caller must update the list.
     */
    @Composable
    fun SearchSuggestions(
        suggestions: List<String>,
        onSelected: (String) -> Unit,
        onDeleteSuggestion: (String) -> Unit,
        modifier: Modifier = Modifier
    ) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.search_history_title_text),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
            LazyColumn(modifier = Modifier) {
                // Each string is its own key, so the list must hold no duplicates; LazyColumn
                // rejects a repeated key.
                items(suggestions, key = { it }) { suggestion ->
                    SearchSuggestionItem(
                        text = suggestion,
                        onClick = { onSelected(suggestion) },
                        onDelete = { onDeleteSuggestion(suggestion) }
                    )
                }
            }
        }
    }

    /**
     * The text and the delete button are separate click targets, so a tap on the icon never
     * selects the query.
     */
    @Composable
    internal fun SearchSuggestionItem(
        text: String,
        onClick: () -> Unit,
        onDelete: () -> Unit
    ) {
        // Clipping the Row to the small shape also clips the ripples of both children.
        Row(
            modifier = Modifier.clip(MaterialTheme.shapes.small),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the icon does not use, so the icon stays on
            // the right edge.
            Text(
                text = text,
                modifier = Modifier
                    .weight(1f)
                    .clickable { onClick() }
                    .padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
            )
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onDelete() }
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_sync_remove),
                    contentDescription = stringResource(id = R.string.general_remove_button),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }

    @Composable
    internal fun LoadingIndicator(modifier: Modifier = Modifier) {
        // The caller's modifier is chained after the centering and the 32 dp size, so it cannot
        // undo the full-size centering.
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize()
                .size(32.dp)
                .then(modifier),
            color = MaterialTheme.colorScheme.onBackground,
        )
    }

    @Composable
    fun FilterButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
        // The background is drawn before the clip, so both rely on the same circle shape to give
        // the pill its rounded outline.
        Row(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                .clip(CircleShape)
                .clickable { onClick() }
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_search_filters),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onBackground
            )
            // animateContentSize animates the text's size whenever the string's measured width
            // changes.
            Text(
                text = stringResource(R.string.search_filter_button_title_text),
                modifier = Modifier.animateContentSize(),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The spacer is a sibling placed after the Row, so it adds 40 dp of height to whatever
        // layout calls FilterButton, not inside the button.
        Spacer(Modifier.height(40.dp))
    }
}
