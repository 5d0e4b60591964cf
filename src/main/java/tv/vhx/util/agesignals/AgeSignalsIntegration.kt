package tv.vhx.util.agesignals

interface AgeSignalsIntegration {
    suspend fun getAgeSignalsStatus(): AgeSignalsStatus?
}

sealed interface AgeSignalsStatus {
    data class Minor(val isTeenager: Boolean, val supervisionStatus: SupervisionStatus) : AgeSignalsStatus
    data class Error(val type: ErrorType) : AgeSignalsStatus
    data object AdultOrNotApplicable : AgeSignalsStatus
    data object Unknown : AgeSignalsStatus
}

enum class SupervisionStatus { Pending, Supervised, Denied }

enum class ErrorType { NETWORK_ERROR }

/** Only a minor whose supervision is pending or denied is kept out of the app. */
val AgeSignalsStatus?.shouldBlockApp: Boolean
    get() = this is AgeSignalsStatus.Minor && supervisionStatus != SupervisionStatus.Supervised
