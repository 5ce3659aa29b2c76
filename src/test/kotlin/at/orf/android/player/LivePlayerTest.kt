package at.orf.android.player

import android.support.v4.media.session.PlaybackStateCompat
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.AppRule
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

/** Live radio, time shift, song info and moderator on the live screen, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LivePlayerTest {

    @get:Rule
    val app = AppRule()

    private lateinit var main: MainActivity
    private lateinit var connection: MediaSessionConnection

    private fun start() {
        main = app.startMain()
        connection = MediaHost.connection()
    }

    private fun tap(id: Int) = assertTrue(main.findViewById<View>(id).performClick())

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun state() = connection.playbackState.value?.state

    private fun heard() = connection.currentPlayerTime.value!!

    private fun assertHeard(expected: DateTime) = MediaHost.idleUntil { abs(heard().millis - expected.millis) < 5000 }

    private fun playLive(): Broadcast {
        tap(R.id.play_pause_button)
        val live = runBlocking { app.get<RadioApi>().getLiveBroadcast() }
        MediaHost.idleUntil { state() == PlaybackStateCompat.STATE_PLAYING && connection.currentSong.value?.broadcast?.id == live.id }
        return live
    }

    /** A broadcast of yesterday plays on demand, as the on-demand screen asks for it. */
    private fun playYesterday(index: Int): Broadcast {
        val day = runBlocking { app.get<RadioApi>().getBroadcasts() }.let { it[it.size - 2] }
        val broadcast = day.broadcasts!![index]
        val player = (main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as PlayerFragment
        player.viewModel.playOnDemandStream(broadcast.programKey!!, broadcast.broadcastDay)
        MediaHost.idleUntil { connection.currentSong.value?.broadcast?.id == broadcast.id }
        return connection.currentSong.value!!.broadcast!!
    }

    private fun tapTimelineItem(position: Int) {
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        list.scrollToPosition(position)
        MediaHost.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        assertTrue(list.findViewHolderForAdapterPosition(position)!!.itemView.performClick())
    }

    @Test
    fun liveRadioPlaysAndStopsAndShowsSongAndModerator() {
        start()
        val live = playLive()
        assertEquals(PlayerMode.LIVE, connection.currentPlayerMode.value)
        MediaHost.idleUntil { text(R.id.title) == live.items!!.last { !it.startISO!!.isAfterNow }.title }
        assertEquals(live.moderator, text(R.id.broadcast_moderator))
        assertEquals(View.GONE, main.findViewById<View>(R.id.seek_bar).visibility)

        tap(R.id.play_pause_button)
        MediaHost.idleUntil { state() == PlaybackStateCompat.STATE_NONE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnPlay).visibility)
    }

    @Test
    fun timelineItemPlaysFromItsStartAndTimeShiftMovesTheHeardTime() {
        start()
        val broadcast = playYesterday(2)
        assertEquals(broadcast.moderator, text(R.id.broadcast_moderator))
        assertEquals(broadcast.startISO!!.toString("HH:mm"), text(R.id.start_time))
        assertEquals(broadcast.endISO!!.toString("HH:mm"), text(R.id.end_time))

        val position = broadcast.items!!.indexOfLast { it.isPlayable() }
        val item = broadcast.items!![position]
        tapTimelineItem(position)
        assertHeard(item.startISO!!)
        MediaHost.idleUntil { text(R.id.title) == item.title }
        val seekBar = main.findViewById<IndicatorSeekBar>(R.id.seek_bar)
        val followed = { MediaHost.idleUntil { abs(seekBar.progress - (heard().millis - broadcast.startISO!!.millis)) < 1500 } }
        followed()

        for ((button, seconds) in listOf(R.id.rewind_button to -10, R.id.fast_forward_button to 60, R.id.fast_rewind_button to -60, R.id.forward_button to 10)) {
            val before = heard()
            tap(button)
            assertHeard(before.plusSeconds(seconds))
            followed()
        }

        // Dragging the seek bar to a quarter of the broadcast plays from there.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, seekBar.width / 4f, 5f, 0))
        }
        assertHeard(broadcast.startISO!!.plus(seekBar.progress.toLong()))

        tapTimelineItem(broadcast.items!!.indexOfFirst { it.type == ItemType.MUSIC.id })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        tap(R.id.live_button)
        MediaHost.idleUntil { connection.currentPlayerMode.value == PlayerMode.LIVE && state() == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(View.GONE, seekBar.visibility)
    }

    @Test
    fun songInfoOfTheCurrentSongMarksItAsFavourite() {
        start()
        val broadcast = playYesterday(3)
        // From a playable item, a minute back lands in the music item before it.
        val items = broadcast.items!!
        val position = (1 until items.size).last { items[it].isPlayable() && items[it - 1].type == ItemType.MUSIC.id }
        tapTimelineItem(position)
        assertHeard(items[position].startISO!!)
        tap(R.id.fast_rewind_button)
        val song = items[position - 1]
        MediaHost.idleUntil { text(R.id.title) == song.title }

        tap(R.id.title)
        MediaHost.idleUntil { main.findViewById<View>(R.id.favorite) != null }
        assertEquals(song.interpreter, text(R.id.interpret))
        tap(R.id.favorite)
        assertEquals(listOf(song.id), app.get<FavoritesRepository>().getFavorites().map { it.id })
    }
}
