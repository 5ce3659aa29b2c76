/*
 * Exercises the live player screen: live playback, on-demand replay of yesterday's broadcast, the
 * skip buttons, the seek bar and song info, all read back from MediaSessionConnection. start runs
 * before each test to launch MainActivity and take the connection. The qualifier fixes a
 * phone-sized screen, so the seek bar has a width for dragSeekBar's coordinate math. Each jump is
 * checked with assertHeardNow straight after the action, before playback moves the heard time on.
 */
package at.orf.android.player

import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.UserTaps.row
import at.orf.android.UserTaps.screenFragment
import at.orf.android.api.RadioApi
import at.orf.android.favorites.repository.FavoritesRepository
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.ItemType
import at.orf.android.player.ui.seekbar.IndicatorSeekBar
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode
import at.orf.android.stubs.MediaHost
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Live radio, time shift, song info and moderator on the live screen, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LivePlayerTest {

    @get:Rule
    val app = AppRule()

    private lateinit var main: MainActivity
    private lateinit var connection: MediaSessionConnection

    /**
     * Runs before every test, so main and connection are always set when a test begins.
     */
    @Before
    fun start() {
        main = app.startMain()
        connection = MediaHost.connection()
    }

    /**
     * performClick returns true only when a listener handled the click.
     */
    private fun tap(id: Int) = assertTrue(main.findViewById<View>(id).performClick())

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun state() = connection.playbackState.value?.state

    /**
     * Throws if no player time has been published yet.
     */
    private fun heard() = connection.currentPlayerTime.value!!

    /** Right after a jump (no time passed) the heard time and the seek bar show where it went. */
    private fun assertHeardNow(expected: DateTime, seekBar: IndicatorSeekBar, broadcast: Broadcast) {
        // Runs the pending work without moving the clock, so no playback time passes before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        // Within 1.5 seconds.
        assertEquals(expected.millis.toDouble(), heard().millis.toDouble(), 1500.0)
        // Seek bar progress is milliseconds since the broadcast's start, and must match within 1.
        assertEquals((heard().millis - broadcast.startISO!!.millis).toDouble(), seekBar.progress.toDouble(), 1.0)
    }

    /** Pauses and returns the heard time once it stands still. */
    private fun pause(): DateTime {
        tap(R.id.play_pause_button)
        MediaHost.idleUntil { state() == PlaybackStateCompat.STATE_PAUSED }
        var last: DateTime? = null
        // Samples the heard time, then moves the clock on one second, and stops once two samples a
        // second apart are equal.
        MediaHost.idleUntil { (heard() == last).also { last = heard(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) } }
        return heard()
    }

    /**
     * Presses and releases at that fraction of the track between the paddings; for example a width
     * of 400 with 20 padding on each side and 0.25 gives x = 20 + 360 × 0.25 = 110.
     */
    private fun dragSeekBar(seekBar: IndicatorSeekBar, fraction: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * fraction, 5f, 0))
    }

    /** A broadcast of yesterday plays on demand, as the on-demand screen asks for it. */
    private fun playYesterday(index: Int): Broadcast {
        // The second-to-last day is yesterday; the call goes straight to the view model, and the
        // player's own copy of the broadcast is returned.
        val broadcast = runBlocking { app.get<RadioApi>().getBroadcasts() }.let { it[it.size - 2] }.broadcasts!![index]
        (main.screenFragment() as PlayerFragment).viewModel.playOnDemandStream(broadcast.programKey!!, broadcast.broadcastDay)
        MediaHost.idleUntil { connection.currentSong.value?.broadcast?.id == broadcast.id }
        return connection.currentSong.value!!.broadcast!!
    }

    /**
     * The timeline list holds one row per item of the broadcast.
     */
    private fun tapTimelineItem(broadcast: Broadcast, position: Int) = assertTrue(main.row(position, broadcast.items!!.size).performClick())

    @Test
    fun liveRadioPlaysAndStopsAndShowsSongAndModerator() {
        tap(R.id.play_pause_button)
        val live = runBlocking { app.get<RadioApi>().getLiveBroadcast() }
        MediaHost.idleUntil { state() == PlaybackStateCompat.STATE_PLAYING && connection.currentSong.value?.broadcast?.id == live.id }
        assertEquals(PlayerMode.LIVE, connection.currentPlayerMode.value)
        // The title shows the last item that has already started.
        MediaHost.idleUntil { text(R.id.title) == live.items!!.last { !it.startISO!!.isAfterNow }.title }
        assertEquals(live.moderator, text(R.id.broadcast_moderator))
        // The timeline marks the song on air and shows its row.
        val song = connection.currentSong.value!!
        val playing = song.broadcast!!.items!!.indexOfFirst { it.isPlaying }
        // The item flagged as playing is the song the player reports.
        assertEquals(song.item!!.id, song.broadcast!!.items!![playing].id)
        val timeline = (main.screenFragment() as PlayerFragment).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        MediaHost.idleUntil { timeline.findViewHolderForAdapterPosition(playing) != null }
        // Live playback shows no seek bar.
        assertEquals(View.GONE, main.findViewById<View>(R.id.seek_bar).visibility)

        tap(R.id.play_pause_button)
        // A second tap stops playback completely rather than pausing it.
        MediaHost.idleUntil { state() == PlaybackStateCompat.STATE_NONE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnPlay).visibility)
    }

    @Test
    fun timelineItemPlaysFromItsStartAndTimeShiftMovesTheHeardTime() {
        val broadcast = playYesterday(2)
        assertEquals(broadcast.moderator, text(R.id.broadcast_moderator))
        assertEquals(broadcast.startISO!!.toString("HH:mm"), text(R.id.start_time))
        assertEquals(broadcast.endISO!!.toString("HH:mm"), text(R.id.end_time))
        val seekBar = main.findViewById<IndicatorSeekBar>(R.id.seek_bar)

        // The last playable item, so the jump lands well inside the broadcast.
        val item = broadcast.items!!.last { it.isPlayable() }
        tapTimelineItem(broadcast, broadcast.items!!.indexOf(item))
        assertHeardNow(item.startISO!!, seekBar, broadcast)
        MediaHost.idleUntil { text(R.id.title) == item.title }

        // The host's audio runs faster than the clock, so each step starts from a pause.
        for ((button, seconds) in listOf(R.id.rewind_button to -10, R.id.fast_forward_button to 60, R.id.fast_rewind_button to -60, R.id.forward_button to 10)) {
            val before = pause()
            tap(button)
            // Expected shifts are -10, +60, -60 and +10 seconds from the paused time.
            assertHeardNow(before.plusSeconds(seconds), seekBar, broadcast)
        }
        // Dragging the seek bar to a quarter of the broadcast plays from there.
        dragSeekBar(seekBar, 0.25f)
        // The expected time comes from the bar's own progress, so this checks that the heard time
        // follows the bar.
        assertHeardNow(broadcast.startISO!!.plus(seekBar.progress.toLong()), seekBar, broadcast)

        tapTimelineItem(broadcast, broadcast.items!!.indexOfFirst { it.type == ItemType.MUSIC.id })
        // A music item opens a dialog instead of jumping.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        tap(R.id.live_button)
        MediaHost.idleUntil { connection.currentPlayerMode.value == PlayerMode.LIVE && state() == PlaybackStateCompat.STATE_PLAYING }
        // Back on live, the seek bar is hidden again.
        assertEquals(View.GONE, seekBar.visibility)
    }

    @Test
    fun songInfoOfTheCurrentSongMarksItAsFavourite() {
        val broadcast = playYesterday(3)
        val song = broadcast.items!!.first { it.type == ItemType.MUSIC.id }
        // Middle of the song in milliseconds from the broadcast's start; for a 60-minute broadcast
        // with a song from minute 10 to minute 14 this is 12 minutes, a fraction of 0.2.
        val songMiddle = (song.startISO!!.millis + song.endISO!!.millis) / 2 - broadcast.startISO!!.millis
        dragSeekBar(main.findViewById(R.id.seek_bar), songMiddle.toFloat() / (broadcast.endISO!!.millis - broadcast.startISO!!.millis))
        MediaHost.idleUntil { text(R.id.title) == song.title }

        tap(R.id.title)
        // Tapping the title opens the song info, which holds the favourite button.
        MediaHost.idleUntil { main.findViewById<View>(R.id.favorite) != null }
        assertEquals(song.interpreter, text(R.id.interpret))
        tap(R.id.favorite)
        // The repository then holds exactly this song.
        assertEquals(listOf(song.id), app.get<FavoritesRepository>().getFavorites().map { it.id })
    }
}
