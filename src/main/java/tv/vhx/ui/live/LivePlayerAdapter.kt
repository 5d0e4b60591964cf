/*
 * Picks the player's live badge: hidden when the stream is not live, otherwise active unless a DVR
 * stream sits far enough behind its default position, in which case the badge shows the formatted
 * rewound time. The lower threshold for leaving the rewound state keeps the badge from flickering
 * near a single cut-off.
 */
package tv.vhx.ui.live

import tv.vhx.util.TimecodeFormatter

interface LivePlayerAdapter {
    fun isLive(): Boolean
    fun isLiveDvr(): Boolean
    fun getBehindDefaultPositionTimeMs(position: Long?): Long?
    fun getLiveBadge(
        currentBadge: PlayerLiveBadgeState? = null,
        seekBarPosition: Long? = null,
    ): PlayerLiveBadgeState {
        if (!isLive()) {
            return PlayerLiveBadgeState.invisibleLiveBadgeState
        }
        if (isLiveDvr()) {
            // Require 5 seconds behind when the badge is already inactive (rewound),
            // otherwise 10 seconds behind the default position.
            val threshold = if (currentBadge?.active == false) {
                5000
            } else {
                10000
            }
            val behindDefaultPosition = getBehindDefaultPositionTimeMs(seekBarPosition)

            // At 7000 ms behind, an active badge stays active because 7000 is below 10000, while a
            // rewound badge stays rewound because 7000 is above 5000. A null distance always
            // yields the active badge.
            if (behindDefaultPosition != null && behindDefaultPosition >= threshold) {
                return PlayerLiveBadgeState(rewoundTime = TimecodeFormatter.formatRewoundTime(behindDefaultPosition))
            }
        }
        return PlayerLiveBadgeState.activeLiveBadgeState
    }
}
