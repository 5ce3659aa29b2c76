package h3tmp

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import at.orf.android.MainActivity
import at.orf.android.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [at.orf.android.stubs.SystemMediaSessionManager::class, at.orf.android.stubs.RealMediaController::class])
class H3ResSmokeTest {
    @After fun tearDown() { stopKoin() }

    @Test fun layoutsInflate() {
        val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val skip = setOf("activity_main", "fragment_player")
        val failures = mutableListOf<String>()
        for (f in R.layout::class.java.fields) {
            if (f.name in skip || f.name.startsWith("abc_") || f.name.startsWith("exo_") || f.name.startsWith("mtrl_") || f.name.startsWith("design_") || f.name.startsWith("material_") || f.name.startsWith("notification_") || f.name.startsWith("test_") || f.name.startsWith("select_dialog") || f.name.startsWith("support_") || f.name.startsWith("custom_") || f.name.startsWith("ime_") || f.name.startsWith("browser_") || f.name.startsWith("m3_")) continue
            try {
                LayoutInflater.from(ctx).inflate(f.getInt(null), FrameLayout(ctx), false)
            } catch (e: Throwable) {
                failures += "${f.name}: $e / ${e.cause}"
            }
        }
        println("H3 layouts failures: " + failures.joinToString("\n"))
    }

    @Test fun mainAndDestinations() {
        at.orf.android.stubs.MediaHost.bindMusicService()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = (act.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController
        println("H3 start dest: " + nav.currentDestination?.label)
        val ids = listOf(R.id.on_demand_dest, R.id.search_dest, R.id.video_news_dest, R.id.stories_dest, R.id.more_dest,
            R.id.podcasts_dest, R.id.traffic_dest, R.id.alarm_dest, R.id.sleep_timer_dest, R.id.last_push_message_desc,
            R.id.favorites_dest, R.id.about_dest, R.id.message_dest, R.id.info_dest, R.id.live_dest)
        for (id in ids) {
            try {
                nav.navigate(id)
                shadowOf(Looper.getMainLooper()).idle()
                println("H3 ok: " + nav.currentDestination?.label + " title=" + act.supportActionBar?.title)
            } catch (e: Throwable) {
                println("H3 FAIL " + act.resources.getResourceEntryName(id) + ": " + e)
                e.printStackTrace(System.out)
            }
        }
        try {
            nav.navigate(R.id.more_dest)
            nav.navigate(R.id.action_more_dest_to_pushTopicsFragment, android.os.Bundle().apply { putString("title", "Push") })
            shadowOf(Looper.getMainLooper()).idle()
            println("H3 ok push: " + act.supportActionBar?.title)
        } catch (e: Throwable) { println("H3 FAIL push: $e"); e.printStackTrace(System.out) }
    }
}
