/*
 * Drives the More menu and the screens it leads to under Robolectric, clicking views and then
 * waiting through MediaHost.idleUntil until the expected state shows. AppRule starts MainActivity
 * and exposes a backend whose flags the tests flip before or between steps. A Timber tree, planted
 * before each test and uprooted after it, copies every log message into logs, so tracking can be
 * checked as plain text. The helpers destination, tab and tapRow share one nav host lookup, and
 * every tap is followed by a wait on the NavController or on list rows so that assertions never
 * run before fragments bind. Link handling is tested by handing URLs straight to the WebView
 * client and then reading the next started activity from the shadow.
 */
package at.orf.android.more

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.oe3.oewa.OewaPath
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.stubs.MediaHost
import at.orf.android.traffic.models.TrafficItem
import at.orf.android.traffic.ui.TrafficItemViewHolder
import at.orf.android.video.VideoActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.time.Duration

/** The More menu, traffic, video news, stories and tracking, tapped as a user would. */
@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {

    @get:Rule
    val app = AppRule()
    /**
     * A getter rather than a stored value, so every access reads the rule's current backend.
     */
    private val backend get() = app.backend
    /**
     * Every Timber message of the test, in arrival order; writers append under the list's lock so
     * messages from different threads don't interleave.
     */
    private val logs = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            synchronized(logs) { logs += message }
        }
    }

    /**
     * Timber's forest is global, so the tree is planted per test and removed afterwards to stop a
     * finished test's list from collecting messages.
     */
    @Before
    fun plant() = Timber.plant(tree)

    @After
    fun uproot() = Timber.uproot(tree)

    /**
     * Null until the nav host has a current destination; callers compare the result with view ids,
     * which works because the tab and row ids match destination ids.
     */
    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController.currentDestination?.id

    /**
     * Clicks the view with this id and waits until the destination with the same id is current, so
     * it relies on each tab's view id equalling its destination id.
     */
    private fun MainActivity.tab(id: Int) {
        findViewById<android.view.View>(id).performClick()
        MediaHost.idleUntil { destination() == id }
    }

    /** Taps the row at [position] of the list on screen once it holds [count] rows. */
    private fun MainActivity.tapRow(position: Int, count: Int) {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for the full row count first keeps the tap from landing on a list that is still
        // loading.
        MediaHost.idleUntil { list.adapter?.itemCount == count }
        list.scrollToPosition(position)
        // Scrolling only takes effect on the next layout pass, and until then there is no holder
        // for the row.
        MediaHost.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The condition is already true, so this only gives the work queued by the click a chance
        // to run before the caller asserts.
        MediaHost.idleUntil { true }
    }

    private fun MainActivity.webView() = findViewById<WebView>(R.id.web_view)

    @Test
    fun eachMoreEntryReachesItsScreen() {
        val main = app.startMain()
        // Listed in the menu's row order, so row i must open screens[i]; the list therefore holds
        // nine rows.
        val screens = listOf(
            R.id.podcasts_dest, R.id.traffic_dest, R.id.alarm_dest, R.id.sleep_timer_dest, R.id.push_dest,
            R.id.favorites_dest, R.id.message_dest, R.id.about_dest, R.id.more_dest
        )
        screens.forEachIndexed { position, screen ->
            main.tab(R.id.more_dest)
            main.tapRow(position, screens.size)
            assertEquals("row $position", screen, main.destination())
            when (screen) {
                R.id.about_dest -> {
                    assertEquals("https://app.radio.example/about.html", shadowOf(main.webView()).lastLoadedUrl)
                    // The page finishes and the user leaves before its spinner is cleared.
                    shadowOf(main.webView()).webViewClient.onPageFinished(main.webView(), "https://app.radio.example/about.html")
                    main.onBackPressedDispatcher.onBackPressed()
                    // Moving the looper clock on by a second runs any callbacks that were delayed
                    // past leaving the page, and an exception thrown there fails the test.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                }
                // The last row opens no other screen; the test looks for its label text in the log
                // and stays on More without pressing back.
                R.id.more_dest -> assertTrue(logs.contains(main.getString(R.string.rate_us)))
                else -> main.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    @Test
    fun trafficListShowsTheStandInsItems() {
        val main = app.startMain()
        main.tab(R.id.more_dest)
        // Row 1 of the nine is traffic, following the order in the test above.
        main.tapRow(1, 9)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        MediaHost.idleUntil { list.adapter?.itemCount == 4 }
        val streets = (0 until 2).map {
            list.scrollToPosition(it)
            MediaHost.idleUntil { list.findViewHolderForAdapterPosition(it) != null }
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.street).text.toString()
        }
        assertEquals(listOf("A23 Südosttangente", "Gürtel"), streets)

        // A row bound again to an item without an event image shows no icon.
        val row = list.findViewHolderForAdapterPosition(0) as TrafficItemViewHolder
        val icon = row.itemView.findViewById<ImageView>(R.id.icon)
        // Waits up to 20_000 for the first row's event icon to load, so the check below starts
        // from a row that does show an icon.
        MediaHost.idleUntil(20_000) { icon.drawable != null }
        row.bind(TrafficItem("Gürtel", "Stau", "9. Bezirk", null))
        MediaHost.idleUntil { true }
        assertNull(icon.drawable)
    }

    @Test
    fun videoTapStartsThePlayerPageAndIsTrackedOnlyWhileEnabled() {
        // Switched off before start, so the config loaded at startup has tracking disabled.
        backend.oewaEnabled = false
        val main = app.startMain()
        main.tab(R.id.video_news_dest)
        main.tapRow(0, 4)
        // nextStartedActivity removes the intent it returns, so the second tap below is read on
        // its own.
        val first = shadowOf(main).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, first.component?.className)
        assertEquals("${backend.url}/videos/Tirol_0.html", first.getStringExtra("url"))
        assertEquals(emptyList<String>(), logs.filter { it.startsWith("OEWA") })

        backend.oewaEnabled = true
        // Reloads the config so the flag change takes effect without restarting the activity.
        runBlocking { app.get<ConfigRepository>().loadConfig() }
        main.tapRow(2, 4)
        val second = shadowOf(main).nextStartedActivity
        assertEquals("${backend.url}/videos/Tirol_2.html", second.getStringExtra("url"))
        // Exactly one TodayVideo message: the second tap is tracked once, and the first tap logged
        // nothing.
        assertEquals(listOf("OEWA track offer=radiowien path=RadioWien/App/TodayVideo"), logs.filter { it.contains("TodayVideo") })

        // Builds the video screen from the very intent the app started.
        val video = Robolectric.buildActivity(VideoActivity::class.java, second).setup().get()
        val page = shadowOf(video.findViewById<WebView>(R.id.web_view))
        assertEquals("${backend.url}/videos/Tirol_2.html", page.lastLoadedUrl)
        assertNotNull(page.getJavascriptInterface("orfonapp"))

        // A link that no app on the phone opens leaves the video as it is.
        shadowOf(video.application).checkActivities(true)
        @Suppress("DEPRECATION")
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(video.findViewById(R.id.web_view), "unknown-scheme://video/2"))
        assertFalse(video.isFinishing)
    }

    @Test
    fun storiesLoadTheEndpointAndOnlyOutsideLinksLeave() {
        val main = app.startMain()
        main.tab(R.id.stories_dest)
        val web = main.webView()
        // The first page loaded must be the string registered in Koin under storyWebViewEndpoint.
        assertEquals(GlobalContext.get().get<String>(named("storyWebViewEndpoint")), shadowOf(web).lastLoadedUrl)

        follow(web, "https://example.com/artikel")
        val outside = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://example.com/artikel", outside.dataString)

        follow(web, "https://orf.at/stories/2")
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("https://orf.at/stories/2", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun storyHostRuleKeepsOnlyOrfHosts() {
        val main = app.startMain()
        main.tab(R.id.stories_dest)
        val web = main.webView()
        // The host must equal the story domain or be a subdomain of it, compared without case; a
        // host that only contains the name, or has it as a prefix, leaves the app, and so does a
        // mailto link.
        mapOf(
            "https://news.ORF.at/x" to true, "https://notorf.at/x" to false, "https://orf.at.example.com/x" to false,
            "mailto:studio@orf.at" to false
        ).forEach { (url, stays) ->
            follow(web, url)
            // The url is the assertion message; stays is true exactly when no activity was
            // started.
            assertEquals(url, stays, shadowOf(main).nextStartedActivity == null)
        }
        // Without an app for mail, phone or outside links, the story stays.
        shadowOf(main.application).checkActivities(true)
        // Each of these starts now fails, and the story screen has to absorb that instead of
        // closing or navigating.
        listOf("mailto:studio@orf.at", "tel:+4311234", "https://example.com/artikel").forEach { follow(web, it) }
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(R.id.stories_dest, main.destination())
    }

    /**
     * The client must claim every URL, returning true whether it loads the page in place or hands
     * it to another app.
     */
    private fun follow(web: WebView, url: String) {
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
        MediaHost.idleUntil { true }
    }

    @Test
    fun oewaPathJoinsCategoryAndAction() {
        // A category alone gives just its own segment; an added action is joined after it with
        // slashes.
        assertEquals("TodayVideo", OewaPath.Builder().category(OewaPath.Categories.todayVideo()).build().path)
        assertEquals(
            "OnDemand/7Tage/SelectBroadcast/MITTAG",
            OewaPath.Builder().category(OewaPath.Categories.onDemand()).action(OewaPath.Actions.sevenDaysSelectBroadcast("MITTAG")).build().path
        )
    }
}
