/*
 * Plays the intent's URI full screen, with a live badge and a seek slider drawn over the video.
 * The activity owns one ExoPlayer from onCreate to onDestroy, and a Media3LivePlayerAdapter reads
 * it for the badge. A once-a-second loop and each slider change call the same refresh, which
 * recomputes badge, position and duration from the player or from the position being dragged.
 */
package tv.vhx.player

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import kotlinx.coroutines.delay
import tv.vhx.ui.live.Media3LivePlayerAdapter

/** Plays the stream URI it is started with, under a seek bar and the live badge. */
class PlayerActivity : ComponentActivity() {
    private lateinit var player: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        player = ExoPlayer.Builder(this).build()
        // The launching intent must carry a data URI; without one this line throws.
        player.setMediaItem(MediaItem.fromUri(intent.data!!))
        player.prepare()
        player.play()
        val adapter = Media3LivePlayerAdapter(player)
        setContent {
            MaterialTheme {
                // Set only while the slider is dragged; it then stands in for the player's
                // position in both the slider and the badge.
                var seekBarPosition by remember { mutableStateOf<Long?>(null) }
                var badge by remember { mutableStateOf(adapter.getLiveBadge()) }
                var position by remember { mutableStateOf(0L) }
                var duration by remember { mutableStateOf(1L) }
                fun refresh() {
                    badge = adapter.getLiveBadge(badge, seekBarPosition)
                    position = seekBarPosition ?: player.currentPosition
                    // Media3 reports a negative unset duration until the duration is known; the
                    // floor of 1 keeps the slider range running from 0 to a positive end.
                    duration = player.duration.coerceAtLeast(1)
                }
                // Keyed on Unit, the loop starts once and is cancelled when this content leaves
                // the composition.
                LaunchedEffect(Unit) {
                    while (true) {
                        refresh()
                        delay(1000)
                    }
                }
                Box(Modifier.fillMaxSize().background(Color.Black)) {
                    PlayerSurface(player, Modifier.fillMaxSize())
                    Column(Modifier.align(Alignment.BottomCenter).padding(16.dp)) {
                        if (badge.visible) {
                            // trim drops the trailing space that an empty label would leave.
                            Text(
                                "${stringResource(badge.titleResourceId)} ${badge.label}".trim(),
                                Modifier.background(if (badge.active) Color.Red else Color.DarkGray).padding(4.dp),
                                color = Color.White,
                            )
                        }
                        // A drag only records the target and refreshes; the player seeks once on
                        // release, and clearing the target hands the position back to the player.
                        Slider(
                            value = position.toFloat(),
                            onValueChange = {
                                seekBarPosition = it.toLong()
                                refresh()
                            },
                            valueRange = 0f..duration.toFloat(),
                            onValueChangeFinished = {
                                seekBarPosition?.let(player::seekTo)
                                seekBarPosition = null
                                refresh()
                            },
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
