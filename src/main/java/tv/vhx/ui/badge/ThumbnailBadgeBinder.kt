package tv.vhx.ui.badge

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ThumbnailBadgeBinder {
    /** The thumbnails' badge configuration; this app has one fixed configuration. */
    object Config

    val configFlow: StateFlow<Config> = MutableStateFlow(Config)
}
