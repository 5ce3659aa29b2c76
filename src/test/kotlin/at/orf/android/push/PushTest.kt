package at.orf.android.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.gdpr.GdprRepository
import at.orf.android.gdpr.GdprSettings
import at.orf.android.push.models.PushTopic
import at.orf.android.push.repositories.TokenIdentifierRepository
import at.orf.android.push.services.MyFirebaseMessagingService
import at.orf.android.push.ui.PushTopicsAdapter
import at.orf.android.push.util.PushNavigationController
import at.orf.android.stubs.MediaHost
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push topics, last messages and push receipt, through the screens, the service and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val app = AppRule()
    private val backend get() = app.backend
    /**
     * The application context, used to reach the notification manager and the activities a pending
     * intent started.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun MainActivity.nav() = (supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController

    private fun MainActivity.destination() = nav().currentDestination?.id

    /** The row at [position] of the list on the current screen, once that list holds [count] rows. */
    private fun MainActivity.row(position: Int, count: Int): View {
        var holder: RecyclerView.ViewHolder? = null
        MediaHost.idleUntil {
            // The current screen is the nav host's primary navigation fragment. A list is only
            // taken once its adapter holds exactly count rows, so a list left from the previous
            // screen, or one still loading, is passed over and the search repeats.
            val screen = (supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment
            val list = screen?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.adapter?.itemCount == count }
            // A RecyclerView has no holder for a position that is not laid out, so the list is
            // scrolled there first.
            list?.scrollToPosition(position)
            holder = list?.findViewHolderForAdapterPosition(position)
            holder != null
        }
        return holder!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.tap(position: Int, count: Int) {
        row(position, count).performClick()
        MediaHost.idleUntil { true }
    }

    /** More, then Push: the root list (description, last-messages header, the server's five topics). */
    private fun MainActivity.openPush() {
        findViewById<View>(R.id.more_dest).performClick()
        MediaHost.idleUntil { destination() == R.id.more_dest }
        // Push is row 4 of the nine rows on More.
        tap(4, 9)
        assertEquals(R.id.push_dest, destination())
    }

    /** Flips the switch of the row at [position] and waits until the row shows [on] again, not pending. */
    private fun MainActivity.flip(position: Int, on: Boolean, done: () -> Boolean) {
        // Clicks the switch of a row of the root list, which holds seven rows.
        row(position, 7).findViewById<SwitchCompat>(R.id.subscribe).performClick()
        MediaHost.idleUntil {
            // The row is looked up again each round rather than reusing the clicked view, so the
            // check reads whatever view the list shows for that position now.
            val row = row(position, 7)
            done() && row.findViewById<View>(R.id.loading).visibility == View.INVISIBLE &&
                row.findViewById<SwitchCompat>(R.id.subscribe).let { it.visibility == View.VISIBLE && it.isChecked == on }
        }
    }

    /** The system hands the service a new token; returns the device identifier the app then stores. */
    private fun newToken(token: String): String {
        // Robolectric builds and creates the service; onNewToken is then called directly, as on a
        // token change.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken(token)
        val identifiers = app.get<TokenIdentifierRepository>()
        MediaHost.idleUntil { backend.devices.containsValue(token) && identifiers.storeHasData() }
        return identifiers.tokenIdentifier
    }

    private fun assertStoryShows(main: MainActivity, url: String) = MediaHost.idleUntil {
        main.destination() == R.id.stories_dest && shadowOf(main.findViewById<WebView>(R.id.web_view)).lastLoadedUrl == url
    }

    @Test
    fun switchesSubscribeAndUnsubscribeAFailureRestoresTheSwitchAndAGroupShowsItsChildren() {
        val main = app.startMain()
        val device = newToken("token-1")
        main.openPush()
        assertEquals(listOf("Eilmeldungen", "Kompakt", "Kompakt Südtirol", "Wetter", "Horoskop"), (2..6).map { main.row(it, 7).text(R.id.name) })

        main.flip(2, true) { backend.subscriptions[device] == setOf("1") }
        // Opened again, the list comes from the server, which now reports the topic subscribed.
        main.onBackPressedDispatcher.onBackPressed()
        main.openPush()
        assertEquals(true, main.row(2, 7).findViewById<SwitchCompat>(R.id.subscribe).isChecked)
        main.flip(2, false) { backend.subscriptions[device].isNullOrEmpty() }

        backend.failing = true
        main.flip(2, false) { backend.requests.count { it.startsWith("PUT") && it.endsWith("/topics/1") } == 2 }
        backend.failing = false

        // Row 5 is Wetter, a group; tapping it opens the push screen again, for its children.
        main.tap(5, 7)
        assertEquals(R.id.push_dest, main.destination())
        // A child list has the group's description first and no last-messages header, so it holds
        // four rows: the description and three states.
        assertEquals(main.getString(R.string.push_weather_description), main.row(0, 4).text(R.id.title))
        assertEquals(listOf("Wien", "Tirol", "Steiermark"), (1..3).map { main.row(it, 4).text(R.id.name) })
    }

    @Test
    fun lastMessagesListAndATapOpensTheScreenItsKeyNames() {
        val main = app.startMain()
        main.openPush()
        // Row 1 of the root list is the last-messages header.
        main.tap(1, 7)
        assertEquals(R.id.last_push_message_desc, main.destination())
        assertEquals(listOf("Eilmeldung", "Kompakt", "Kompakt Südtirol", "Unwetterwarnung"), (0..3).map { main.row(it, 4).text(R.id.title) })
        // The first message has the key breakingNews and a story URL, so the tap opens the story
        // screen with that URL.
        main.tap(0, 4)
        assertStoryShows(main, "${backend.url}/stories/1")
    }

    @Test
    fun aReceivedMessageIsNotifiedAndItsTapOpensTheScreenItsCategoryNames() {
        val url = "${backend.url}/stories/1"
        // The data carries the notification's title and body, plus the category and url that the
        // app puts into the tap intent.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(
            mapOf("gcm.n.e" to "1", "gcm.n.title" to "Eilmeldung", "gcm.n.body" to "Neue Regierung angelobt", "category" to "breakingNews", "url" to url)
        ).build()
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(2)
        assertEquals("Eilmeldung", notification.extras.getString(Notification.EXTRA_TITLE))
        val intent = shadowOf(notification.contentIntent).savedIntent
        // The tap intent carries the category and the url as string extras.
        assertEquals(listOf("breakingNews", url), listOf(intent.getStringExtra("category"), intent.getStringExtra("url")))

        // A returning user taps it: the fresh start passes the consent screens and opens the story.
        app.get<GdprRepository>().saveSettings(GdprSettings(), true)
        // Sending the pending intent records the activity it starts. start() then creates that
        // first activity, which in turn starts MainActivity.
        notification.contentIntent.send()
        val gdpr = start(shadowOf(context).nextStartedActivity)
        assertStoryShows(start(shadowOf(gdpr).nextStartedActivity) as MainActivity, url)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun aNewTokenRegistersWhenNoneIsStoredAndUpdatesWhenOneIs() {
        val device = newToken("token-1")
        assertEquals(mapOf(device to "token-1"), backend.devices)
        assertEquals(device, newToken("token-2"))
        assertEquals(mapOf(device to "token-2"), backend.devices)
    }

    @Test
    fun navigationMatchesTheFirstKeyPartInOrder() {
        val main = app.startMain()
        fun go(key: String?): Pair<Int?, String?> {
            // Each call navigates with the key and the URL "u", starting from whatever screen the
            // previous call left.
            PushNavigationController(main, main.nav()).navigate(key, "u")
            MediaHost.idleUntil { true }
            val entry = main.nav().currentBackStackEntry!!
            // The area argument is read first, falling back to url; a destination with neither
            // gives null.
            return entry.destination.id to (entry.arguments?.getString("area") ?: entry.arguments?.getString("url"))
        }
        // No key at all leads to the live screen.
        assertEquals(R.id.live_dest to null, go(null))
        assertEquals(R.id.video_news_dest to main.getString(R.string.area_suedtirol), go("kompakt_suedtirol"))
        // breakingNews_kompakt goes to video news without an area, while breakingNews alone opens
        // the story with its URL, and Wetter_Wien opens the last messages.
        assertEquals(R.id.video_news_dest to null, go("breakingNews_kompakt"))
        assertEquals(R.id.stories_dest to "u", go("breakingNews"))
        assertEquals(R.id.last_push_message_desc to null, go("Wetter_Wien"))
    }

    @Test
    fun adapterRowsAreDescriptionThenHeaderOnlyOnRootThenTopics() {
        val topics = listOf(
            PushTopic("1", "a", "A", null, false, childTopics = null),
            PushTopic("2", "g", "G", null, null, childTopics = listOf(PushTopic("3", "c", "C", null, false, childTopics = null)))
        )
        // The parent's context carries the app theme, which the row layouts inflate against.
        val parent = FrameLayout(ContextThemeWrapper(context, R.style.AppTheme))
        fun rows(header: Boolean) = PushTopicsAdapter(header, "D", topics, {}, {}, {}).let { adapter ->
            (0 until adapter.itemCount).map { position ->
                val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                // Each row is created and bound as the list would do it, then reduced to its view
                // type and the text of its name or title view. A row with neither, such as the
                // header, gives null.
                adapter.getItemViewType(position) to listOf(R.id.name, R.id.title).mapNotNull { holder.itemView.findViewById<TextView?>(it) }.firstOrNull()?.text?.toString()
            }
        }
        val description = R.layout.item_push_description to "D"
        val topicRows = listOf(R.layout.item_push_item to "A", R.layout.item_push_group to "G")
        // With the header flag, the last-messages row sits between the description and the topics;
        // the group row shows its own name, not its child's.
        assertEquals(listOf(description, R.layout.item_last_push_message to null) + topicRows, rows(true))
        assertEquals(listOf(description) + topicRows, rows(false))
    }
}
