package tv.vhx.util

object TimecodeFormatter {
    /** "-M:SS" under an hour, "-H:MM:SS" from an hour. */
    fun formatRewoundTime(ms: Long): String {
        val s = ms / 1000
        return if (s < 3600) "-%d:%02d".format(s / 60, s % 60) else "-%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    }
}
