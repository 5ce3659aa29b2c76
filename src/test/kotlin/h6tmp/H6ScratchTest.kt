package h6tmp

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.di.*
import at.orf.android.sleeptimer.SleepTimerRepository
import at.orf.android.alarm.repository.AlarmSettingsRepository
import at.orf.android.push.util.NotificationHelper
import at.orf.android.stubs.BackendStub
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import timber.log.Timber

class H6TestApp : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        startKoin {
            androidContext(this@H6TestApp)
            modules(appModule, radioNetworkModule, rabNetworkModule, pushNetworkModule, definitionsModule)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = H6TestApp::class, shadows = [at.orf.android.stubs.SystemMediaSessionManager::class, at.orf.android.stubs.RealMediaController::class])
class H6ScratchTest {
    lateinit var stub: BackendStub
    @Before fun setUp() { System.setProperty("robolectric.bindRealServices", "true"); stub = BackendStub.start() }
    @After fun tearDown() { stopKoin(); stub.stop() }

    private fun idle(ms: Long = 2000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown && v.text.isNotEmpty()) out += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
    private fun layout(v: View) { v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); v.layout(0, 0, 1080, 1920) }

    @Test fun screens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup(); idle()
        val host = main.get().supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val nav = host.navController
        fun frag(): Fragment = host.childFragmentManager.primaryNavigationFragment!!
        // podcasts
        nav.navigate(R.id.podcasts_dest); idle(3000)
        var rv = frag().requireView().findViewById<RecyclerView>(R.id.recycler_view); layout(rv)
        println("H6 podcasts: " + rv.adapter?.itemCount + " " + texts(rv))
        rv.getChildAt(0).performClick(); idle(3000)
        println("H6 detail dest: " + nav.currentDestination?.label + " args=" + nav.currentBackStackEntry?.arguments)
        rv = frag().requireView().findViewById(R.id.recycler_view); layout(rv)
        println("H6 detail rows: " + rv.adapter?.itemCount + " " + texts(rv))
        // sleep timer
        nav.navigate(R.id.sleep_timer_dest); idle(500)
        val st = frag().requireView()
        println("H6 sleep: " + texts(st))
        st.findViewById<Switch>(R.id.sleep_timer_switch).performClick(); idle(500)
        val am = shadowOf(main.get().getSystemService(AlarmManager::class.java))
        val repo = GlobalContext.get().get<SleepTimerRepository>()
        println("H6 sleep on: " + repo.settingModel + " next=" + am.peekNextScheduledAlarm()?.triggerAtTime + " " + texts(st))
        am.nextScheduledAlarm!!.operation!!.send(); idle(500)
        println("H6 sleep after fire: " + repo.settingModel + " switch=" + st.findViewById<Switch>(R.id.sleep_timer_switch).isChecked + " alarms=" + am.scheduledAlarms.size)
        // alarm
        nav.navigate(R.id.alarm_dest); idle(500)
        val al = frag().requireView()
        al.findViewById<View>(R.id.monday).performClick(); idle(300)
        al.findViewById<View>(R.id.friday).performClick(); idle(300)
        val arepo = GlobalContext.get().get<AlarmSettingsRepository>()
        println("H6 alarm: " + texts(al) + " model=" + arepo.getSettingModel() + " next=" + arepo.getSettingModel().nextAlarmDate + " sched=" + am.scheduledAlarms.map { it.triggerAtTime })
        // notification
        val nh = NotificationHelper(main.get())
        nh.showNotification(2, nh.buildNotification("Titel", "Text", "breakingNews", "http://x/y"))
        val n = shadowOf(main.get().getSystemService(NotificationManager::class.java)).allNotifications
        val pi = shadowOf(n[0].contentIntent).savedIntent
        println("H6 notif: " + n.size + " channel=" + n[0].channelId + " intent=" + pi.component?.className + " " + pi.extras?.keySet()?.map { it + "=" + pi.extras?.get(it) } + " flags=" + pi.flags)
        // last push messages
        nav.navigate(R.id.last_push_message_desc); idle(3000)
        rv = frag().requireView().findViewById(R.id.recycler_view); layout(rv)
        println("H6 last push: " + rv.adapter?.itemCount + " " + texts(rv))
        // search
        nav.navigate(R.id.search_dest); idle(500)
        println("H6 search frag: " + frag().javaClass.simpleName)
        frag().requireView().findViewById<android.widget.EditText>(R.id.search_input).setText("a"); idle(3000)
        rv = frag().requireView().findViewById(R.id.recycler_view); layout(rv)
        println("H6 search rows: " + rv.adapter?.itemCount + " " + texts(rv).take(6).map { it.replace("\n", "|") })
        val c = rv.getChildAt(0).findViewById<TextView>(R.id.content).text as android.text.Spanned
        println("H6 spans: " + c.getSpans(0, c.length, Any::class.java).map { it.javaClass.simpleName + "@" + c.getSpanStart(it) + "-" + c.getSpanEnd(it) })
        // live + sleep timer
        kotlinx.coroutines.runBlocking { GlobalContext.get().get<at.orf.android.player.repository.ConfigRepository>().loadConfig() }
        val conn = at.orf.android.stubs.MediaHost.connection()
        conn.sendPlayLiveCommand()
        at.orf.android.stubs.MediaHost.idleUntil { conn.playbackState.value?.state == android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING }
        repo.enableSleepTimer(true); idle(300)
        val sa = at.orf.android.alarm.util.SupportAlarmManager(main.get()); sa.setAlarm(repo.settingModel.sleepTimerTime, 672365)
        val alarm = am.scheduledAlarms.first { it.triggerAtTime == repo.settingModel.sleepTimerTime.millis }
        alarm.operation!!.send()
        at.orf.android.stubs.MediaHost.idleUntil { conn.playbackState.value?.state == android.support.v4.media.session.PlaybackStateCompat.STATE_NONE }
        println("H6 live stopped by sleep timer; enabled=" + repo.settingModel.isEnabled)
    }
}
