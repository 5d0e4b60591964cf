/*
 * Holds the live badge's state, where an empty rewound time marks the badge as active.
 */
package tv.vhx.ui.live

import androidx.annotation.StringRes
import tv.vhx.R

data class PlayerLiveBadgeState(
    val rewoundTime: String = "",
    val visible: Boolean = true,
) : LiveBadgeState {
    /**
     * The label is the rewound text, so it is empty exactly when the badge is active.
     */
    override val label = rewoundTime

    override val titleResourceId: Int
        @StringRes get() =
            R.string.player_live_badge_text

    override val active: Boolean
        get() = rewoundTime.isEmpty()

    companion object {
        // These shared instances are returned by the adapter's badge logic.
        internal val invisibleLiveBadgeState = PlayerLiveBadgeState(visible = false)
        internal val activeLiveBadgeState = PlayerLiveBadgeState()
    }
}
