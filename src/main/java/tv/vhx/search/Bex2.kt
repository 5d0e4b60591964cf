/*
 * Builds analytics events; callToAction fixes the event name, and Builder.build hands back the
 * event unchanged.
 */
package tv.vhx.search

import tv.vhx.api.analytics.bigpicture.BigPictureEvent

/** Builders of the app's analytics events. */
object Bex2 {
    object App {
        fun callToAction(thing: String, body: String, path: String, context: BigPictureEvent.Context) =
            Builder(BigPictureEvent("call_to_action", thing, body, path, context))
    }

    class Builder(private val event: BigPictureEvent) {
        fun build() = event
    }
}
