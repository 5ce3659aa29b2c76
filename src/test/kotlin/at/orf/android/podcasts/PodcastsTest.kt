package at.orf.android.podcasts

import android.content.ClipboardManager
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.UserTaps.destination
import at.orf.android.UserTaps.openFromMore
import at.orf.android.UserTaps.row
import at.orf.android.UserTaps.screen
import at.orf.android.UserTaps.text
import at.orf.android.podcasts.repository.PodcastRepository
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode
import at.orf.android.stubs.MediaHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Podcasts from More, as a user taps them, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PodcastsTest {

    @get:Rule
    val app = AppRule()

    private lateinit var main: MainActivity

    /** Opens Podcasts from More and then the podcast in [position] of the three. */
    private fun openPodcast(position: Int) {
        main = app.startMain()
        main.openFromMore(0, R.id.podcasts_dest)
        assertEquals(listOf("Wissen kompakt", "Sport am Montag", "Kulturgespräch"), (0..2).map { main.row(it, 3).text(R.id.title) })
        main.row(position, 3).performClick()
        MediaHost.idleUntil { main.destination() == R.id.podcasts_detail_dest }
    }

    @Test
    fun detailListsAllEpisodesWhichPlayAndResumeAndTheFeedUrlIsCopied() {
        openPodcast(1)
        assertEquals("Sport am Montag", main.row(0, 6).text(R.id.title))
        val titles = (1..5).map { main.row(it, 6).text(R.id.title) }
        assertEquals((5 downTo 1).map { "Sport am Montag – Folge $it" }, titles)

        shadowOf(main).clickMenuItem(R.id.action_copy_xml)
        val clip = main.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("${app.backend.url}/feeds/sport.xml", clip.getItemAt(0).text)

        val connection = MediaHost.connection()
        // The repository's stored current episode; its position is what a replay of the same
        // episode must resume from.
        val stored = app.get<PodcastRepository>().currentEpisode
        fun playing(title: String) = MediaHost.idleUntil {
            connection.state() == PlaybackStateCompat.STATE_PLAYING && connection.currentSong.value?.title == title
        }
        // The times heard since the tap; the play command reports its start position first.
        val heard = mutableListOf<Long>()
        // The observer stays registered for the rest of the test; startOf clears the list before
        // each tap so only that tap's times count.
        connection.currentPlayerTime.observeForever { heard += it.millis }
        fun startOf(row: Int, title: String): Long {
            heard.clear()
            main.row(row, 6).performClick()
            playing(title)
            return heard.minOrNull()!!
        }

        // The first play of Folge 5 starts at 0 and puts the player into podcast mode.
        assertEquals(0L, startOf(1, titles[0]))
        assertEquals(PlayerMode.PODCAST, connection.currentPlayerMode.value)
        // Seconds pass quickly (the player runs ahead of the clock) until a position is stored.
        MediaHost.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); (stored.value?.currentPosition ?: 0) > 5000 }
        main.findViewById<View>(R.id.mini_player).findViewById<View>(R.id.play_button).performClick()
        MediaHost.idleUntil { connection.state() == PlaybackStateCompat.STATE_PAUSED }
        // While paused, the episode's row still shows its playing marker.
        assertEquals(View.VISIBLE, main.row(1, 6).findViewById<View>(R.id.playing).visibility)
        val position = stored.value!!.currentPosition
        // Tapping the same row again starts from the stored position, not from 0.
        assertEquals(position, startOf(1, titles[0]))

        // Another episode starts at its beginning and becomes the stored one.
        assertEquals(0L, startOf(3, titles[2]))
        // Once Folge 3 plays, it replaces Folge 5 as the stored episode.
        MediaHost.idleUntil { stored.value?.title == titles[2] }
    }

    @Test
    fun failedLoadEndsLoadingWithTheNetworkError() {
        main = app.startMain()
        main.openFromMore(0, R.id.podcasts_dest)
        // Waiting for the three rows first lets the list load before every request starts failing,
        // so the error comes from opening the detail.
        main.row(0, 3)
        app.backend.failing = true
        main.row(2, 3).performClick()
        // Waits until the detail screen is current and some text view under the window shows the
        // no-network message.
        MediaHost.idleUntil { main.destination() == R.id.podcasts_detail_dest && main.window.decorView.shows(main.getString(R.string.no_network)) }
        // Loading must have ended, not just the error been shown.
        assertFalse(main.screen().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing)
    }

    private fun MediaSessionConnection.state() = playbackState.value?.state

    /**
     * Searches depth first: true when this view is a text view with exactly this text, or when any
     * descendant is.
     */
    private fun View.shows(text: String): Boolean =
        (this is TextView && this.text.toString() == text) || (this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) })
}
