/*
 * Checks how getLiveBadge picks a badge from a fake adapter's live, DVR and behind values, and how
 * rewound times are formatted.
 */
package tv.vhx.ui.live

import org.junit.Assert.assertEquals
import org.junit.Test
import tv.vhx.util.TimecodeFormatter

class LivePlayerAdapterTest {
    private class Adapter(val live: Boolean, val dvr: Boolean, val behind: Long?) : LivePlayerAdapter {
        override fun isLive() = live
        override fun isLiveDvr() = dvr
        override fun getBehindDefaultPositionTimeMs(position: Long?) = behind
    }

    private val rewound = PlayerLiveBadgeState(rewoundTime = "-0:07")

    @Test
    fun picksBadge() {
        // Not live hides the badge. Live without DVR gives the default badge even at 60 s behind.
        // Live DVR at 10 s behind gives -0:10.
        assertEquals(false, Adapter(false, false, null).getLiveBadge().visible)
        assertEquals(PlayerLiveBadgeState(), Adapter(true, false, 60_000).getLiveBadge())
        assertEquals(PlayerLiveBadgeState(rewoundTime = "-0:10"), Adapter(true, true, 10_000).getLiveBadge())
        // At 7 s behind, the previous badge decides: after the default badge it stays active, and
        // after a rewound one it stays rewound.
        assertEquals(true, Adapter(true, true, 7_000).getLiveBadge(PlayerLiveBadgeState()).active)
        assertEquals(rewound, Adapter(true, true, 7_000).getLiveBadge(rewound))
        assertEquals(PlayerLiveBadgeState(), Adapter(true, true, null).getLiveBadge(rewound))
    }

    @Test
    fun formatsRewoundTime() {
        assertEquals("-0:12", TimecodeFormatter.formatRewoundTime(12_000))
        assertEquals("-1:15", TimecodeFormatter.formatRewoundTime(75_000))
        // 3,723 s is 1 h 2 min 3 s, so the hour form applies.
        assertEquals("-1:02:03", TimecodeFormatter.formatRewoundTime(3_723_000))
    }
}
