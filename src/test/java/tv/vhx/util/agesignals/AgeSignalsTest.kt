/*
 * Tests a mock age-signals source and the rule for which statuses block the app. The mock reads a
 * stored preference string, waits, and maps the string to a status. Each case writes the
 * preference and then calls the mock inside runTest, so virtual time can measure the wait.
 */
package tv.vhx.util.agesignals

import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication
import tv.vhx.util.agesignals.AgeSignalsStatus.AdultOrNotApplicable
import tv.vhx.util.agesignals.AgeSignalsStatus.Minor
import tv.vhx.util.agesignals.AgeSignalsStatus.Unknown
import tv.vhx.util.agesignals.SupervisionStatus.Denied
import tv.vhx.util.agesignals.SupervisionStatus.Pending
import tv.vhx.util.agesignals.SupervisionStatus.Supervised

@RunWith(RobolectricTestRunner::class)
class AgeSignalsTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with a fresh mock and block
     * count.
     */
    private val mock = MockAgeSignalsIntegration()
    private val networkError = AgeSignalsStatus.Error(ErrorType.NETWORK_ERROR)

    /**
     * The preference is written first because the mock reads it on each call. runTest skips delays
     * on virtual time, so the 500 ms check costs no real time and fails if the mock waits longer
     * or shorter.
     */
    private suspend fun TestScope.statusOf(value: String?): AgeSignalsStatus? {
        VHXApplication.preferences.mockAgeSignalsValue = value
        val start = currentTime
        return mock.getAgeSignalsStatus().also { assertEquals(500, currentTime - start) }
    }

    @Test
    fun mockMapsStoredValues() = runTest {
        // The last two pairs show that an unrecognised string and a missing value both map to
        // null.
        val expected = listOf(Minor(true, Supervised), Minor(false, Supervised), networkError, AdultOrNotApplicable, Unknown, null, null)
        val values = listOf("TeenagerSupervised", "ChildSupervised", "NetworkError", "AdultOrNA", "Unknown", "Other", null)
        assertEquals(expected, values.map { statusOf(it) })
    }

    @Test
    fun mockResetsAfterThirdBlockingResult() = runTest {
        assertEquals(Minor(false, Denied), statusOf("ChildDenied"))
        assertEquals(Minor(true, Pending), statusOf("TeenagerPending"))
        // Denied and pending results each count as blocking, which makes two so far.
        assertEquals(2, mock.blockCount)
        assertEquals(Minor(true, Pending), statusOf("TeenagerPending"))
        // The third blocking result is still returned. The count then drops back to zero and the
        // stored value is rewritten to Unknown, so the next call gives Unknown.
        assertEquals(0, mock.blockCount)
        assertEquals("Unknown", VHXApplication.preferences.mockAgeSignalsValue)
        assertEquals(Unknown, mock.getAgeSignalsStatus())
    }

    @Test
    fun onlyPendingOrDeniedMinorsAreBlocked() {
        val statuses = listOf(Minor(true, Pending), Minor(false, Denied), Minor(true, Supervised), networkError, AdultOrNotApplicable, Unknown, null)
        // Only minors whose supervision is pending or denied block the app. Because the list holds
        // a null, shouldBlockApp has to accept a nullable status, and null does not block.
        assertEquals(listOf(true, true, false, false, false, false, false), statuses.map { it.shouldBlockApp })
    }
}
