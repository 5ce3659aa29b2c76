/*
 * Checks, under Robolectric, the timeline rules the player rests on. It covers which items
 * PlayerItemAdapter renders with the playable row layout rather than the podcast one, which index
 * Broadcast.getNearestPreviousBroadcastItem returns, which broadcast getBroadcastByTime picks from
 * a list when a time falls on a boundary, and how often PlayerViewModel.showMusicPopup opens a
 * dialog. The data is built in memory from one captured time. The popup test instead takes the
 * view model from Koin's global container, which is stopped after every test.
 */
package at.orf.android.player

import android.app.Activity
import at.orf.android.R
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType
import at.orf.android.player.ui.PlayerItemAdapter
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The rules the live screen rests on: what plays from the timeline, items and broadcasts by time, the music popup. */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {

    /**
     * Read once per test instance, so every offset within a test is measured from the same moment.
     */
    private val now = DateTime.now()

    @After
    fun tearDown() {
        // Stops the global Koin container after each test so the next test does not find this
        // one's container.
        stopKoin()
    }

    /**
     * Every test item lasts 15 minutes from its start; a null start also gives a null end.
     */
    private fun item(id: Int, type: String, start: DateTime?, onDemand: Boolean = true) =
        BroadcastItem(id, "KEY", type, "Item $id", null, start, start?.plusMinutes(15), onDemand, null)

    private fun broadcast(id: Int, start: DateTime, items: List<BroadcastItem>? = null) =
        Broadcast(id, "KEY", 20260101, "Sendung $id", null, start, start.plusHours(3), start, items, null, null, true)

    @Test
    fun onDemandSpokenItemsPlayOnceTheyStartedMoreThanTwoMinutesAgo() {
        val started = now.minusMinutes(3)
        // Three minutes ago is past the two-minute threshold. Of the three extra N items, 20
        // started 100 seconds ago and falls short of 120, 22 is not on demand, and only 21, with
        // no start at all, is expected among the playable rows.
        val items = ItemType.values().mapIndexed { i, type -> item(i, type.id, started) } + listOf(
            item(20, "N", now.minusSeconds(100)), item(21, "N", null), item(22, "N", started, onDemand = false)
        )
        val adapter = PlayerItemAdapter(items) {}
        // Relies on the adapter showing items in list order, so adapter position i is items[i].
        val shownPlayable = items.filterIndexed { i, _ -> adapter.getItemViewType(i) == R.layout.item_player_playable_item }

        assertEquals(items.filter { it.isPlayable() }, shownPlayable)
        assertEquals(listOf("BP", "B", "PR", "N", "NE", "W", "V", "S", "DJ", "C", "N"), shownPlayable.map { it.type })
        assertEquals(21, shownPlayable.last().id)
        // A podcast tip is never a playable row but gets a layout of its own.
        assertEquals(R.layout.item_player_podcast_item, adapter.getItemViewType(items.indexOfFirst { it.type == "POD" }))
    }

    @Test
    fun nearestPreviousItemIsTheLastToStartBeforeTheTime() {
        val start = now.withTimeAtStartOfDay()
        // Items start at 0, 15, 30 and 45 minutes. Handed to the broadcast newest first, items[3]
        // sits at index 0 and items[0] at index 3. At 40 minutes the last to start before is
        // items[2] (30 minutes), at index 1.
        val items = (0..3).map { item(it, "N", start.plusMinutes(15 * it)) }
        val broadcast = broadcast(1, start, items.reversed())

        assertEquals(items.reversed().indexOf(items[2]), broadcast.getNearestPreviousBroadcastItem(start.plusMinutes(40)))
        // Strictly before: at an item's start the one before it is found.
        assertEquals(items.reversed().indexOf(items[0]), broadcast.getNearestPreviousBroadcastItem(start.plusMinutes(15)))
        // A broadcast without any items also answers 0.
        assertEquals(0, broadcast(2, start).getNearestPreviousBroadcastItem(start))
        // No item starts before the time: the first row, not -1.
        assertEquals(0, broadcast.getNearestPreviousBroadcastItem(start))
    }

    @Test
    fun broadcastByTimeIncludesBothEndsAndTheEarlierWinsAtABoundary() {
        val start = now.withTimeAtStartOfDay()
        // Three broadcasts cover 0–3, 3–6 and 6–9 hours. At 3 hours both 0 and 1 contain the time
        // and the earlier wins. At 9 hours the last one's end still counts, and 1 ms before the
        // first start no broadcast does.
        val day = (0..2).map { broadcast(it, start.plusHours(3 * it)) }

        assertEquals(1, day.getBroadcastByTime(start.plusHours(4))?.id)
        assertEquals(0, day.getBroadcastByTime(start.plusHours(3))?.id)
        assertEquals(2, day.getBroadcastByTime(start.plusHours(9))?.id)
        assertNull(day.getBroadcastByTime(start.minusMillis(1)))
    }

    @Test
    fun musicPopupShowsFiveTimesUnlessAskedToShowAlways() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each of the six calls takes the view model from Koin afresh. Only five dialogs appear,
        // so the count of shown popups outlasts a single call.
        repeat(6) { GlobalContext.get().get<PlayerViewModel>().showMusicPopup(activity, false, R.string.music_popup_text) }
        assertEquals(5, ShadowDialog.getShownDialogs().size)

        // With the second argument true, a popup opens even though the limit of five has already
        // been reached.
        GlobalContext.get().get<PlayerViewModel>().showMusicPopup(activity, true, R.string.music_favorites_popup_text)
        assertEquals(6, ShadowDialog.getShownDialogs().size)
    }
}
