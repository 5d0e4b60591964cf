/*
 * Returns an age signals status chosen by a stored preference string after a 500 ms suspension.
 * Unrecognised values give null. After three blocking results, it rewrites the preference to
 * "Unknown".
 */
package tv.vhx.util.agesignals

import kotlinx.coroutines.delay
import tv.vhx.VHXApplication

class MockAgeSignalsIntegration : AgeSignalsIntegration {
    /**
     * Counts blocking results across calls on this instance and is reset to 0 when it reaches 3.
     */
    var blockCount = 0

    override suspend fun getAgeSignalsStatus(): AgeSignalsStatus? {
        delay(500)

        val status =
            when (VHXApplication.preferences.mockAgeSignalsValue) {
                "TeenagerPending" -> AgeSignalsStatus.Minor(true, SupervisionStatus.Pending)
                "TeenagerSupervised" -> AgeSignalsStatus.Minor(true, SupervisionStatus.Supervised)
                "ChildSupervised" -> AgeSignalsStatus.Minor(false, SupervisionStatus.Supervised)
                "ChildDenied" -> AgeSignalsStatus.Minor(false, SupervisionStatus.Denied)
                "NetworkError" -> AgeSignalsStatus.Error(ErrorType.NETWORK_ERROR)
                "AdultOrNA" -> AgeSignalsStatus.AdultOrNotApplicable
                "Unknown" -> AgeSignalsStatus.Unknown
                else -> null
            }

        if (status.shouldBlockApp) {
            blockCount += 1

            // On the third blocking result the count resets, and the next call reads "Unknown"
            // instead of the blocking value.
            if (blockCount >= 3) {
                blockCount = 0
                VHXApplication.preferences.mockAgeSignalsValue = "Unknown"
            }
        }

        return status
    }
}
