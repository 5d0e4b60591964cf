/*
 * Fetches search results one numbered page at a time as JSON on the IO dispatcher and maps each
 * item into a Listable.Item.
 */
package tv.vhx.search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.vhx.api.Api
import tv.vhx.lists.Listable

/** Pages of the API's search for [query] among items of [type] ("video" or "collection"). */
class SearchPagingSource(private val query: String, private val type: String) : PagingSource<Int, Listable.Item>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Listable.Item> = try {
        // The first load has no key and starts at page 1.
        val page = params.key ?: 1
        val json = JSONObject(withContext(Dispatchers.IO) { Api.get("search?q=${URLEncoder.encode(query, "UTF-8")}&type=$type&page=$page") })
        val items = json.getJSONArray("items").let { array ->
            List(array.length()) { i ->
                array.getJSONObject(i).run { Listable.Item(getLong("id"), getString("title"), getString("description"), getString("stream")) }
            }
        }
        // Paging only moves forward; a null or missing next ends it.
        LoadResult.Page(items, prevKey = null, nextKey = if (json.isNull("next")) null else json.getInt("next"))
    } catch (e: Exception) {
        // Any failure, from the request or from a missing JSON field, becomes an error result.
        LoadResult.Error(e)
    }

    override fun getRefreshKey(state: PagingState<Int, Listable.Item>): Int? = null
}
