/*
 * Gates the app on the age-signals status, then runs the search screen. Submitting sets the query
 * and records it in history, and the query drives two paged searches, one for videos and one for
 * collections. The panel under the field is derived on each composition from the query, the
 * history and both lists' refresh states. Text and query survive recreation through saved state;
 * history and the collections-first flag are read from Preferences once and written back on every
 * change.
 */
package tv.vhx.search

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.flowOf
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.collection.viewholders.VHXListItemHolder
import tv.vhx.player.PlayerActivity
import tv.vhx.util.agesignals.shouldBlockApp

/**
 * The app's start: the age-signals check, then a search field and the filter button over the
 * greeting, the history, the spinner or the results.
 */
class SearchActivity : ComponentActivity() {
    private enum class Screen { Greeting, History, Loading, Results }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application holds the integration, so each launch of this activity talks to the same
        // instance.
        val ageSignals = (application as VHXApplication).ageSignalsIntegration
        setContent {
            MaterialTheme {
                Surface(Modifier.fillMaxSize()) {
                    // Null means the status call has not returned yet; a null status returned by
                    // the call itself does not block.
                    val blocked by produceState<Boolean?>(null) { value = ageSignals.getAgeSignalsStatus().shouldBlockApp }
                    when (blocked) {
                        null -> SearchDefaults.LoadingIndicator()
                        true -> SearchDefaults.Message(stringResource(R.string.age_signals_blocked_message))
                        false -> SearchScreen()
                    }
                }
            }
        }
    }

    @Composable
    private fun SearchScreen() {
        val preferences = VHXApplication.preferences
        var text by rememberSaveable { mutableStateOf("") }
        // The submitted search; null before the first submit and after the field is cleared.
        var query by rememberSaveable { mutableStateOf<String?>(null) }
        var history by remember { mutableStateOf(preferences.searchHistory) }
        var collectionsFirst by remember { mutableStateOf(preferences.searchShouldDefaultToCollectionsTab) }
        // All history changes go through here, so the screen and the stored list stay equal.
        fun updateHistory(list: List<String>) {
            history = list
            preferences.searchHistory = list
        }
        fun search(q: String) {
            text = q
            query = q
            // Moves q to the front once: history [a, b, c] searched for b becomes [b, a, c].
            updateHistory(listOf(q) + (history - q))
        }
        // Both pagers exist even with no query, so their load states can be read below.
        val videos = results(query, "video")
        val collections = results(query, "collection")
        val screen = when {
            query == null -> if (history.isEmpty()) Screen.Greeting else Screen.History
            // Loading needs both lists refreshing, so the results appear as soon as either one
            // settles.
            videos.loadState.refresh is LoadState.Loading && collections.loadState.refresh is LoadState.Loading -> Screen.Loading
            else -> Screen.Results
        }
        Column {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // Clearing the field drops the query and returns to the history or the greeting;
                // submit trims the text and ignores blank input.
                TextField(
                    value = text,
                    onValueChange = {
                        text = it
                        if (it.isEmpty()) query = null
                    },
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                    placeholder = { Text(stringResource(R.string.search_field_hint)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { if (text.isNotBlank()) search(text.trim()) }),
                )
                SearchDefaults.FilterButton(onClick = {
                    collectionsFirst = !collectionsFirst
                    preferences.searchShouldDefaultToCollectionsTab = collectionsFirst
                })
            }
            AnimatedContent(screen, Modifier.fillMaxSize()) { target ->
                when (target) {
                    Screen.Greeting -> SearchDefaults.EmptyState(Modifier.fillMaxSize())
                    Screen.History -> SearchDefaults.SearchSuggestions(history, ::search, { updateHistory(history - it) })
                    Screen.Loading -> SearchDefaults.LoadingIndicator()
                    // Results reads the tab order from the preference, so it is rebuilt when the filter flips it.
                    Screen.Results -> key(collectionsFirst) {
                        // Only an open action does anything, and the position is ignored; this is
                        // the AnimatedContent scope, which is handed to Results.
                        SearchDefaults.Results(videos, collections, { action, _ ->
                            if (action is VHXListItemHolder.ListItemAction.Open) {
                                // The item's stream becomes the intent data, which PlayerActivity
                                // reads as its media URI.
                                startActivity(Intent(this@SearchActivity, PlayerActivity::class.java).setData(Uri.parse(action.item.stream)))
                            }
                        }, this)
                    }
                }
            }
        }
    }

    /**
     * remember(query) keeps one flow per query, so recomposition does not restart the search; no
     * query gives empty paging data.
     */
    @Composable
    private fun results(query: String?, type: String) = remember(query) {
        if (query == null) flowOf(PagingData.empty()) else Pager(PagingConfig(pageSize = 10)) { SearchPagingSource(query, type) }.flow
    }.collectAsLazyPagingItems()
}
