/*
 * Shows one of three stacked children (play icon, pause icon, loading spinner) according to a
 * playback state, so that exactly one is visible after each update. `updatePlayerState` maps the
 * state onto one of the private `playing`, `loading` and `stopped` methods, each of which sets all
 * three visibilities. `updatePlayerMode` only swaps the drawable of the pause child between a
 * pause and a stop icon. Because neither touches the other's work, the two can be called in any
 * order.
 */
package at.orf.android.player.ui

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import at.orf.android.R
import at.orf.android.service.media.PlayerMode

class PlayPauseButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the later `findViewById` calls on `this` find them.
        LayoutInflater.from(context).inflate(R.layout.button_playpause, this, true)
    }

    fun updatePlayerState(playerStateCompat: PlaybackStateCompat) {
        // Only buffering and playing have their own look; every other state, including paused,
        // stopped and error, shows the play icon.
        when (playerStateCompat.state) {
            PlaybackStateCompat.STATE_BUFFERING -> {
                loading()
            }
            PlaybackStateCompat.STATE_PLAYING -> {
                playing()
            }
            else -> {
                stopped()
            }
        }
    }

    fun updatePlayerMode(playerMode: PlayerMode) {
        // Any other mode leaves the icon set by an earlier call unchanged.
        when (playerMode) {
            PlayerMode.PODCAST, PlayerMode.ON_DEMAND -> {
                findViewById<ImageView>(R.id.btnPause).setImageResource(R.drawable.exo_icon_pause)
            }
            PlayerMode.LIVE -> {
                findViewById<ImageView>(R.id.btnPause).setImageResource(R.drawable.exo_icon_stop)
            }
            else -> {
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden children in the layout, so the button's size
     * does not jump between states.
     */
    private fun playing() {
        findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btnPause).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

    private fun loading() {
        findViewById<ImageView>(R.id.btnPlay).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.btnPause).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    private fun stopped() {
        findViewById<ImageView>(R.id.btnPlay).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btnPause).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }

}
