/*
 * Renders one search result as a clickable column of title, description and divider, and reports a
 * tap as an open action with the row's index path.
 */
package tv.vhx.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.vhx.collection.viewholders.VHXListItemHolder
import tv.vhx.lists.Listable

/**
 * Position of an item as section and row.
 */
data class IndexPath(val section: Int, val row: Int)

data class PositionInfo(val indexPath: IndexPath)

enum class ListCardTemplate { MEDIA_BADGES }

/**
 * A result row: the title, then the description, which a tap expands when [expandableDescription]
 * allows; a tap anywhere else opens the item through [onAction].
 */
@Composable
fun ListListableItemHolder(
    slideshow: Listable.Item,
    lastItem: Boolean,
    nextCollectionScreenActions: HashMap<Any, Any>,
    expandableDescription: Boolean,
    indexPath: IndexPath,
    listCardTemplate: ListCardTemplate,
    onAction: (VHXListItemHolder.ListItemAction, PositionInfo) -> Unit,
) {
    // Keyed on the item id, so a row reused for another item starts collapsed; rememberSaveable
    // keeps the flag across recreation.
    var expanded by rememberSaveable(slideshow.id) { mutableStateOf(false) }
    // The row's clickable opens the item. When the description is expandable, its own clickable
    // takes taps on it, so those taps toggle the description instead of opening the item.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onAction(VHXListItemHolder.ListItemAction.Open(slideshow), PositionInfo(indexPath)) }
            .padding(top = 12.dp),
    ) {
        Text(slideshow.title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
        // Collapsed descriptions stop at two lines; expanded ones have no limit.
        Text(
            slideshow.description,
            modifier = if (expandableDescription) Modifier.clickable { expanded = !expanded } else Modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = if (expanded) Int.MAX_VALUE else 2,
        )
        // No divider under the last row.
        if (!lastItem) HorizontalDivider(Modifier.padding(top = 12.dp))
    }
}
