/*
 * Draws tab labels on a pill-shaped track, fills the current one with the primary colour and
 * reports taps by index; the caller holds the current page.
 */
package tv.vhx.lists

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A pill-shaped row of equal tabs with the current one highlighted; a tap reports its index. */
@Composable
fun RoundedCornersTabRow(
    items: List<String>,
    currentPage: Int,
    onPageClicked: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // The 16 dp padding lies outside the track and the 4 dp padding inside it, so the highlighted
    // tab sits inset within the background.
    Row(modifier.padding(horizontal = 16.dp).background(colors.surfaceVariant, CircleShape).padding(4.dp)) {
        // A currentPage outside the items' indices highlights no tab.
        items.forEachIndexed { index, title ->
            val current = index == currentPage
            // Equal weights split the width evenly, and clipping first makes the fill and the tap
            // ripple follow the circle.
            Text(
                title,
                modifier = Modifier
                    .weight(1f)
                    .clip(CircleShape)
                    .background(if (current) colors.primary else Color.Transparent)
                    .clickable { onPageClicked(index) }
                    .padding(8.dp),
                color = if (current) colors.onPrimary else colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
