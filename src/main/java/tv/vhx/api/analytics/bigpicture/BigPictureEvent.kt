/*
 * An analytics event; toJson writes it as one JSON object, giving context as its string value.
 */
package tv.vhx.api.analytics.bigpicture

import org.json.JSONObject

data class BigPictureEvent(
    val name: String,
    val thing: String,
    val body: String,
    val path: String,
    val context: Context,
) {
    enum class Context(val value: String) { SEARCH_ITEMS("search_items") }

    fun toJson(): String =
        JSONObject(mapOf("name" to name, "thing" to thing, "body" to body, "path" to path, "context" to context.value)).toString()
}
