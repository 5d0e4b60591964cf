package tv.vhx.util.agesignals

import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.VHXApplication

@RunWith(RobolectricTestRunner::class)
class AgeSignalsTest {
    private val mock = MockAgeSignalsIntegration()

    private suspend fun TestScope.statusOf(value: String?): AgeSignalsStatus? {
        VHXApplication.preferences.mockAgeSignalsValue = value
        val start = currentTime
        return mock.getAgeSignalsStatus().also { assertEquals(500, currentTime - start) }
    }

    @Test
    fun mockMapsStoredValues() = runTest {
        assertEquals(AgeSignalsStatus.Minor(true, SupervisionStatus.Supervised), statusOf("TeenagerSupervised"))
        assertEquals(AgeSignalsStatus.Minor(false, SupervisionStatus.Supervised), statusOf("ChildSupervised"))
        assertEquals(AgeSignalsStatus.Error(ErrorType.NETWORK_ERROR), statusOf("NetworkError"))
        assertEquals(AgeSignalsStatus.AdultOrNotApplicable, statusOf("AdultOrNA"))
        assertEquals(AgeSignalsStatus.Unknown, statusOf("Unknown"))
        assertEquals(null, statusOf("Other"))
        assertEquals(null, statusOf(null))
    }

    @Test
    fun mockResetsAfterThirdBlockingResult() = runTest {
        assertEquals(AgeSignalsStatus.Minor(false, SupervisionStatus.Denied), statusOf("ChildDenied"))
        val pending = AgeSignalsStatus.Minor(true, SupervisionStatus.Pending)
        assertEquals(pending, statusOf("TeenagerPending"))
        assertEquals(2, mock.blockCount)
        assertEquals(pending, statusOf("TeenagerPending"))
        assertEquals(0, mock.blockCount)
        assertEquals("Unknown", VHXApplication.preferences.mockAgeSignalsValue)
        assertEquals(AgeSignalsStatus.Unknown, mock.getAgeSignalsStatus())
    }

    @Test
    fun onlyPendingOrDeniedMinorsAreBlocked() {
        assertEquals(true, AgeSignalsStatus.Minor(true, SupervisionStatus.Pending).shouldBlockApp)
        assertEquals(true, AgeSignalsStatus.Minor(false, SupervisionStatus.Denied).shouldBlockApp)
        assertEquals(false, AgeSignalsStatus.Minor(true, SupervisionStatus.Supervised).shouldBlockApp)
        assertEquals(false, AgeSignalsStatus.Error(ErrorType.NETWORK_ERROR).shouldBlockApp)
        assertEquals(false, AgeSignalsStatus.AdultOrNotApplicable.shouldBlockApp)
        assertEquals(false, AgeSignalsStatus.Unknown.shouldBlockApp)
        assertEquals(false, (null as AgeSignalsStatus?).shouldBlockApp)
    }
}
