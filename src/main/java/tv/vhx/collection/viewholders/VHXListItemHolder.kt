/*
 * Actions a list row can report; Open carries the chosen item.
 */
package tv.vhx.collection.viewholders

import tv.vhx.lists.Listable

object VHXListItemHolder {
    sealed interface ListItemAction {
        data class Open(val item: Listable.Item) : ListItemAction
    }
}
