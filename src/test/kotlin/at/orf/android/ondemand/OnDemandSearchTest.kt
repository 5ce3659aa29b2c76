/*
 * Drives the seven-day on-demand screen and search through MainActivity under Robolectric,
 * comparing list contents with what RadioApi returns from the same backend. Taps are expected to
 * start on-demand playback, which is observed through MediaSessionConnection. openOnDemand must
 * run first: it sets the lateinit main and connection fields and switches to the on-demand tab.
 * row scrolls to a position and waits for its holder, because findViewHolderForAdapterPosition
 * returns null for rows that have not been laid out. The last two tests bind view holders directly
 * into a themed FrameLayout, without starting any activity.
 */
package at.orf.android.ondemand

import android.support.v4.media.session.PlaybackStateCompat
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.api.RadioApi
import at.orf.android.ondemand.models.Highlight
import at.orf.android.ondemand.ui.BroadcastsAdapter
import at.orf.android.ondemand.ui.HighlightViewHolder
import at.orf.android.search.models.BroadcastSearch
import at.orf.android.search.models.Hit
import at.orf.android.search.ui.SearchBroadcastItemViewHolder
import at.orf.android.search.ui.SearchBroadcastViewHolder
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode
import at.orf.android.stubs.MediaHost
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

/** Seven-day on-demand and search, tapped as a user would, with the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnDemandSearchTest {

    @get:Rule
    val app = AppRule()

    /**
     * Set by openOnDemand or directly by a test; reading it before that throws.
     */
    private lateinit var main: MainActivity
    private lateinit var connection: MediaSessionConnection
    /**
     * Fetched from the rule's container on every access.
     */
    private val api get() = app.get<RadioApi>()

    private fun openOnDemand() {
        main = app.startMain()
        connection = MediaHost.connection()
        tab()
    }

    private fun tab() {
        // performClick returns true only when a click listener handled the click, so this also
        // checks that the tab is wired up.
        assertTrue(main.findViewById<View>(R.id.on_demand_dest).performClick())
        MediaHost.idleUntil { destination() == R.id.on_demand_dest }
    }

    private fun destination() =
        (main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController.currentDestination?.id

    private fun list() = main.findViewById<RecyclerView>(R.id.recycler_view)

    private fun row(position: Int): RecyclerView.ViewHolder {
        list().scrollToPosition(position)
        MediaHost.idleUntil { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!
    }

    private fun text(holder: RecyclerView.ViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()

    /**
     * setText fires the field's text watchers, so the search runs as if the user had typed.
     */
    private fun type(query: String) = main.findViewById<EditText>(R.id.search_input).setText(query)

    private fun assertPlaysOnDemand(played: () -> Boolean) {
        // Both the caller's check and the PLAYING state must hold within 20_000, and only then is
        // the mode required to be on-demand.
        MediaHost.idleUntil(20_000) { played() && connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlayerMode.ON_DEMAND, connection.currentPlayerMode.value)
    }

    /**
     * Searches the view tree depth first from the window's root; isShown is false when any
     * ancestor is hidden, so text inside a hidden parent doesn't count.
     */
    private fun shows(text: String, view: View = main.window.decorView): Boolean =
        view.isShown && (view is TextView && view.text.toString() == text ||
            view is ViewGroup && (0 until view.childCount).any { shows(text, view.getChildAt(it)) })

    @Test
    fun chosenDayListsItsBroadcastsAndATapPlaysItOnDemand() {
        openOnDemand()
        // The last day in the list is today; each pair names a day index and a list position.
        val days = runBlocking { api.getBroadcasts() }
        // Today's first broadcast (started at midnight) and a later one of three days ago.
        for ((index, position) in listOf(days.size - 1 to 1, days.size - 4 to 5)) {
            val day = days[index]
            val strip = main.findViewById<LinearLayout>(R.id.day_container)
            // The strip holds one child per day once the days have loaded.
            MediaHost.idleUntil { strip.childCount == days.size }
            assertTrue(strip.getChildAt(index).performClick())
            // One row per broadcast plus the header row.
            MediaHost.idleUntil { list().adapter is BroadcastsAdapter && list().adapter!!.itemCount == day.broadcasts!!.size + 1 }
            assertTrue(text(row(0), R.id.title).endsWith(day.dateISO!!.toString("dd.MM.yyyy")))
            if (index == days.size - 1) {
                // The broadcast on air has started but not ended, and because of the header its
                // row is live + 1.
                val live = day.broadcasts!!.indexOfFirst { it.startISO!!.isBeforeNow && it.endISO!!.isAfterNow }
                assertEquals("Live", text(row(live + 1), R.id.playing))
            }
            val broadcast = day.broadcasts!![position - 1]
            assertEquals(broadcast.title, text(row(position), R.id.title))
            row(position).itemView.performClick()
            assertPlaysOnDemand { connection.currentSong.value?.broadcast?.id == broadcast.id }
            // A tap in the list moves to the live screen, so tab() returns to on-demand for the
            // next pass.
            assertEquals(R.id.live_dest, destination())
            tab()
        }
    }

    @Test
    fun aChosenDayIsTrackedOnceThoughTheDaysReload() {
        val tracked = mutableListOf<String>()
        val tracker = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Keeps only messages ending in 7Tage/ followed by digits, and stores the trailing
                // number.
                if (Regex("7Tage/\\d+$").containsMatchIn(message)) synchronized(tracked) { tracked += message.substringAfterLast('/') }
            }
        }
        Timber.plant(tracker)
        openOnDemand()
        val days = runBlocking { api.getBroadcasts() }
        val strip = main.findViewById<LinearLayout>(R.id.day_container)
        MediaHost.idleUntil { strip.childCount == days.size }
        assertTrue(strip.getChildAt(0).performClick())
        // The user pulls to refresh: the days load again with that day still chosen.
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Kept so that the wait can tell the strip was rebuilt: after the reload its first child
        // is a new instance.
        val before = strip.getChildAt(0)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        MediaHost.idleUntil { strip.childCount == days.size && strip.getChildAt(0) !== before && !refresh.isRefreshing }
        assertTrue(strip.getChildAt(0).isSelected)
        assertTrue(strip.getChildAt(1).performClick())
        MediaHost.idleUntil { true }
        Timber.uproot(tracker)
        // Two entries, day 0 and then day 1, show that the reload did not track the still-chosen
        // day a second time.
        assertEquals(listOf(days[0].day, days[1].day).map { it.toString() }, tracked)
    }

    @Test
    fun highlightTapPlaysItsItem() {
        openOnDemand()
        val highlights = runBlocking { api.getHighlights() }
        // Highlights follow one header row, so highlights[1] sits at row 2.
        MediaHost.idleUntil { list().adapter?.itemCount == highlights.size + 1 }
        assertEquals(highlights[1].title, text(row(2), R.id.title))
        row(2).itemView.performClick()
        assertPlaysOnDemand { connection.currentSong.value?.item?.id == highlights[1].id }
        assertEquals(R.id.live_dest, destination())
    }

    @Test
    fun searchListsMatchesAndPlaysOnlyStartedResults() {
        openOnDemand()
        main.findViewById<View>(R.id.search).performClick()
        MediaHost.idleUntil { destination() == R.id.search_dest }
        val noResults = main.findViewById<View>(R.id.no_search_results)

        type("Morgen")
        MediaHost.idleUntil { (list().adapter?.itemCount ?: 0) > 0 }
        // Materializes every row, so the checks below see each result's holder.
        val rows = (0 until list().adapter!!.itemCount).map { row(it) }
        assertTrue(rows.any { it is SearchBroadcastViewHolder } && rows.any { it is SearchBroadcastItemViewHolder })
        rows.forEach { assertTrue(text(it, R.id.content).contains("Morgen")) }
        assertEquals(View.GONE, noResults.visibility)

        type("Kein Treffer xyz")
        // With no match, the list empties and the no-results view appears.
        MediaHost.idleUntil { noResults.visibility == View.VISIBLE && list().adapter!!.itemCount == 0 }

        // Something of today that has not started: the next item of the live broadcast, else the next broadcast.
        val query = runBlocking { api.getLiveBroadcast() }.items!!.firstOrNull { it.startISO!!.isAfterNow }?.title
            ?: runBlocking { api.getBroadcasts() }.last().broadcasts!!.firstOrNull { it.startISO!!.isAfterNow }?.title
        // Skips the test instead of failing it when nothing later today can be found.
        assumeTrue("nothing is scheduled after now today", query != null)
        type(query!!)
        val hits = runBlocking { api.getSearch(query) }.hits!!
        MediaHost.idleUntil { list().adapter?.itemCount == hits.size }
        // Tapping a result that has not started yet stays on search and must not request any
        // broadcast.
        row(hits.indexOfFirst { it.data!!.startISO!!.isAfterNow }).itemView.performClick()
        MediaHost.idleUntil { true }
        assertEquals(R.id.search_dest, destination())
        assertTrue(app.backend.requests.none { it.contains("/broadcast/") })

        // Needs a hit that has started and is on demand; === then finds that exact hit's row.
        val started = hits.first { it.data!!.startISO!!.isBeforeNow && it.data!!.isOnDemand == true }.data!!
        row(hits.indexOfFirst { it.data === started }).itemView.performClick()
        // Matched by programKey and broadcastDay rather than by id.
        assertPlaysOnDemand { connection.currentSong.value?.broadcast?.let { it.programKey == started.programKey && it.broadcastDay == started.broadcastDay } == true }
        // Playing from search returns to the on-demand screen, unlike the list taps above, which
        // land on live.
        assertEquals(R.id.on_demand_dest, destination())
    }

    @Test
    fun failedLoadShowsTheNetworkErrorAndEndsLoading() {
        main = app.startMain()
        // Set after startup has loaded normally, so only the on-demand load fails.
        app.backend.failing = true
        tab()
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        MediaHost.idleUntil { shows(main.getString(R.string.no_network)) && !refresh.isRefreshing }
        // After the failure the day strip stays empty.
        assertEquals(0, main.findViewById<LinearLayout>(R.id.day_container).childCount)
    }

    @Test
    fun expiryShowsDaysHoursOrMinutesAndTheTextLosesItsHtml() {
        // A context with the app theme, so holders inflate their layouts without an activity.
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        fun bind(expiry: DateTime) = HighlightViewHolder.create(parent) { _, _, _ -> }.apply {
            // The description carries tags, an entity and surrounding spaces, and only its plain
            // text may be shown.
            bind(Highlight(1, "NACHT", 20260101, "Titel", " <p>Aus <b>Die Nacht</b> &amp; mehr</p> ", expiry))
        }.itemView
        // Thirty seconds ahead, so time that passes during binding can't drop a unit: 23 h 59 m
        // must show as 23 hours, truncated and not rounded up to 24, and 1 min 30 s as 1 minute.
        val now = DateTime.now().plusSeconds(30)
        val days = bind(now.plusDays(2).plusHours(5))
        assertEquals("noch 2 Tage", days.findViewById<TextView>(R.id.time).text.toString())
        assertEquals("Aus Die Nacht & mehr", days.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("noch 23 Stunden", bind(now.plusHours(23).plusMinutes(59)).findViewById<TextView>(R.id.time).text.toString())
        assertEquals("noch 1 Minute", bind(now.plusMinutes(1)).findViewById<TextView>(R.id.time).text.toString())
    }

    @Test
    fun aRecycledSearchRowShowsNothingOfItsPreviousHit() {
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val row = SearchBroadcastViewHolder.create(parent) {}
        // Only the state and the subtitle vary; the start is a day ago and the flag after it is
        // true.
        fun hit(state: String?, subtitle: String?) = Hit(
            BroadcastSearch("Broadcast", null, "Titel", subtitle, null, state, DateTime.now().minusDays(1), true, "KEY", 20260101, null), null
        )
        fun shown() = listOf(R.id.content, R.id.time).map { row.itemView.findViewById<TextView>(it).text.toString() }
        // State C with a subtitle fills both texts.
        row.bind(hit("C", "Untertitel"))
        assertTrue(shown().all { it.isNotEmpty() })
        for (other in listOf(hit(null, "Untertitel"), hit("X", "Untertitel"), hit("C", null))) {
            // Binding a full hit first each time shows the row really clears, rather than simply
            // starting empty; the assertion message names the failing case.
            row.bind(hit("C", "Untertitel"))
            row.bind(other)
            assertEquals(other.toString(), listOf("", ""), shown())
        }
    }
}
