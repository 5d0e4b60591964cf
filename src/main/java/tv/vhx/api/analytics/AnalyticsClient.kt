package tv.vhx.api.analytics

import kotlin.concurrent.thread
import tv.vhx.api.Api
import tv.vhx.api.analytics.bigpicture.BigPictureEvent

object AnalyticsClient {
    /** Posts the event to the API's events path on a background thread; a failed post is dropped. */
    fun sendEvent(event: BigPictureEvent) {
        thread { runCatching { Api.post("events", event.toJson()) } }
    }
}
