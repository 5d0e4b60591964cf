/*
 * A search result: id, title, description and playable stream URI.
 */
package tv.vhx.lists

sealed interface Listable {
    data class Item(val id: Long, val title: String, val description: String, val stream: String) : Listable
}
