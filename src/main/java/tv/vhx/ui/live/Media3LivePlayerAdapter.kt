/*
 * Answers the live badge's questions from a Media3 player's current item and timeline.
 */
package tv.vhx.ui.live

import androidx.media3.common.Player
import androidx.media3.common.Timeline

/** The live badge's view of a Media3 player. */
class Media3LivePlayerAdapter(private val player: Player) : LivePlayerAdapter {
    override fun isLive() = player.isCurrentMediaItemLive

    override fun isLiveDvr() = isLive() && player.isCurrentMediaItemSeekable

    override fun getBehindDefaultPositionTimeMs(position: Long?): Long? {
        if (!isLive()) return null
        val window = player.currentTimeline.getWindow(player.currentMediaItemIndex, Timeline.Window())
        // A default position of 102,000 ms and a position of 72,000 ms give 30,000 ms behind.
        return window.defaultPositionMs - (position ?: player.currentPosition)
    }
}
