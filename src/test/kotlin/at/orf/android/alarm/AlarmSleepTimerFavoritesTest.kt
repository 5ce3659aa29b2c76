/*
 * Drives the favourites, alarm and sleep timer screens by taps on MainActivity, in an app started
 * by AppRule, and watches live playback through the MediaSessionConnection. Scheduled alarms are
 * read from Robolectric's shadow AlarmManager and told apart by the ALARM_MANAGER_TYPE extra of
 * their PendingIntent. fire acts as the system does: it removes one alarm and sends its intent, so
 * the receiver's reaction (playing, stopping or re-arming) shows in the schedule and the playback
 * state. One test fixes the Joda clock, and realClock restores system time after every test.
 */
package at.orf.android.alarm

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.Switch
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.UserTaps.openFromMore
import at.orf.android.UserTaps.row
import at.orf.android.UserTaps.screen
import at.orf.android.UserTaps.text
import at.orf.android.alarm.models.AlarmModel
import at.orf.android.alarm.models.RepeatingDay
import at.orf.android.alarm.repository.AlarmSettingsRepository
import at.orf.android.api.RadioApi
import at.orf.android.favorites.model.FavoriteSong
import at.orf.android.favorites.repository.FavoritesRepository
import at.orf.android.ondemand.model.ItemType
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode
import at.orf.android.sleeptimer.SleepTimerRepository
import at.orf.android.stubs.MediaHost
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * These are the ALARM_MANAGER_TYPE values of the two kinds; SLEEP_TIMER is the number
 * SleepTimerFragment uses as its request code.
 */
private const val ALARM = 672364
private const val SLEEP_TIMER = 672365

/** Favourites, alarm clock and sleep timer from More, as a user taps them, with the receiver. */
@RunWith(RobolectricTestRunner::class)
class AlarmSleepTimerFavoritesTest {

    @get:Rule
    val app = AppRule()

    private lateinit var main: MainActivity
    private lateinit var connection: MediaSessionConnection
    private val alarmManager get() = main.getSystemService(AlarmManager::class.java)
    /**
     * Index 0 is Monday and 6 is Sunday, which is Joda's dayOfWeek minus 1.
     */
    private val days = listOf(R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday)
    private val dayNames = listOf(R.string.day_monday, R.string.day_tuesday, R.string.day_wednesday, R.string.day_thursday,
        R.string.day_friday, R.string.day_saturday, R.string.day_sunday)

    @After
    fun realClock() = DateTimeUtils.setCurrentMillisSystem()

    private fun start() {
        main = app.startMain()
        connection = MediaHost.connection()
    }

    private fun tap(id: Int) = main.screen().findViewById<View>(id).performClick().also { MediaHost.idleUntil { true } }

    /** Taps the time and sets it in the time picker. */
    private fun pickTime(hour: Int, minute: Int) {
        tap(R.id.time)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        // The positive button hands the time to the screen's onTimeSet, as OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MediaHost.idleUntil { true }
    }

    /** Scheduled alarms: type (ALARM or SLEEP_TIMER) to time. */
    private fun scheduled() = shadowOf(alarmManager).scheduledAlarms
        .associate { shadowOf(it.operation).savedIntent.getIntExtra("ALARM_MANAGER_TYPE", 0) to it.triggerAtTime }

    /** The system fires the alarm of this type: it leaves the schedule and its broadcast is sent. */
    private fun fire(type: Int) {
        // single fails unless exactly one alarm of this type is scheduled.
        val alarm = shadowOf(alarmManager).scheduledAlarms.single { shadowOf(it.operation).savedIntent.getIntExtra("ALARM_MANAGER_TYPE", 0) == type }
        // The alarm is removed first, since a fired one-shot alarm is gone; any re-arm then shows
        // up in scheduled.
        alarmManager.cancel(alarm.operation)
        alarm.operation!!.send()
    }

    private fun awaitLive(state: Int) = MediaHost.idleUntil {
        // Both checks are needed, since a playing state alone could also belong to on-demand or
        // podcast playback.
        connection.playbackState.value?.state == state && connection.currentPlayerMode.value == PlayerMode.LIVE
    }

    @Test
    fun favouritesAreListedAndRemoved() {
        start()
        // Takes the first three music items that the backend stub serves as the live broadcast.
        val songs = runBlocking { app.get<RadioApi>().getLiveBroadcast() }.items!!.filter { it.type == ItemType.MUSIC.id }.take(3)
        val favorites = app.get<FavoritesRepository>()
        songs.forEach { favorites.addFavorite(FavoriteSong(it.id, it)) }
        main.openFromMore(5, R.id.favorites_dest)
        fun listed(count: Int) = (0 until count).map { main.row(it, count).let { row -> row.text(R.id.interpret) + " - " + row.text(R.id.title) } }
        // Listed newest first: added as 0, 1, 2, shown as 2, 1, 0.
        assertEquals(songs.reversed().map { "${it.interpreter} - ${it.title}" }, listed(3))

        // Deleting row 1, which is songs[1], leaves songs[2] then songs[0], both on screen and in
        // the repository.
        main.row(1, 3).findViewById<View>(R.id.delete_button).performClick()
        assertEquals(listOf(songs[2], songs[0]).map { "${it.interpreter} - ${it.title}" }, listed(2))
        assertEquals(listOf(songs[2].id, songs[0].id), favorites.getFavorites().map { it.id })
    }

    @Test
    fun alarmWithDaysIsScheduledAndFiringPlaysLiveAndReArms() {
        start()
        main.openFromMore(2, R.id.alarm_dest)
        val tomorrow = DateTime.now().plusDays(1).withTime(6, 45, 0, 0)
        pickTime(6, 45)
        // Tomorrow and the day after as day indices; e.g. a Thursday tomorrow (dayOfWeek 4) gives
        // 3 and 4.
        val chosen = listOf(tomorrow.dayOfWeek - 1, tomorrow.plusDays(1).dayOfWeek - 1)
        chosen.forEach { tap(days[it]) }
        // Only one alarm is scheduled, on the nearer chosen day: tomorrow at 06:45.
        assertEquals(mapOf(ALARM to tomorrow.millis), scheduled())
        // From Android 12 on, a PendingIntent without a mutability flag is refused.
        assertTrue(shadowOf(alarmManager).scheduledAlarms.all { shadowOf(it.operation).isImmutable })
        // Day names come in Monday-first order, not tap order, e.g. "Mo., Fr um 12:00" below.
        val names = chosen.sorted().map { main.getString(dayNames[it]) }
        assertEquals("${names[0]}., ${names[1]} um 06:45", main.screen().text(R.id.alarm_info))

        fire(ALARM)
        awaitLive(PlaybackStateCompat.STATE_PLAYING)
        // The clock has not moved, so the re-armed alarm again falls on tomorrow 06:45.
        assertEquals(mapOf(ALARM to tomorrow.millis), scheduled())
    }

    @Test
    fun sleepTimerStopsLiveAndSwitchesOffBootReArmsBothAndAOneShotAlarmSwitchesOff() {
        start()
        main.findViewById<View>(R.id.play_pause_button).performClick()
        awaitLive(PlaybackStateCompat.STATE_PLAYING)
        main.openFromMore(2, R.id.alarm_dest)
        tap(R.id.alarm_switch)
        main.openFromMore(3, R.id.sleep_timer_dest)
        // Kept on the minute because the repository stores seconds and millis as 0; at 23:00 this
        // is 01:00 tomorrow, which nextTime also picks.
        val stopAt = DateTime.now().plusHours(2).withSecondOfMinute(0).withMillisOfSecond(0)
        pickTime(stopAt.hourOfDay, stopAt.minuteOfHour)
        tap(R.id.sleep_timer_switch)
        // Read from the repository, because this test does not set the alarm's time.
        val alarmAt = app.get<AlarmSettingsRepository>().getSettingModel().nextAlarmDate.millis
        assertEquals(mapOf(ALARM to alarmAt, SLEEP_TIMER to stopAt.millis), scheduled())

        shadowOf(alarmManager).scheduledAlarms.forEach { alarmManager.cancel(it.operation) } // the phone restarts
        main.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        MediaHost.idleUntil { scheduled().size == 2 }
        assertEquals(mapOf(ALARM to alarmAt, SLEEP_TIMER to stopAt.millis), scheduled())

        fire(SLEEP_TIMER)
        // The sleep timer stops playback and switches itself off, both on screen and in storage.
        awaitLive(PlaybackStateCompat.STATE_NONE)
        assertFalse(main.screen().findViewById<Switch>(R.id.sleep_timer_switch).isChecked)
        assertFalse(app.get<SleepTimerRepository>().settingModel.isEnabled)

        fire(ALARM)
        awaitLive(PlaybackStateCompat.STATE_PLAYING)
        main.openFromMore(2, R.id.alarm_dest)
        // An alarm without days fires once: it switches itself off and leaves nothing scheduled.
        assertFalse(main.screen().findViewById<Switch>(R.id.alarm_switch).isChecked)
        assertEquals(emptyMap<Int, Long>(), scheduled())
    }

    @Test
    fun nextAlarmDateAndInfoTextForTimesBeforeAndAfterNowWithAndWithoutDays() {
        start()
        val now = DateTime(2026, 12, 16, 10, 30) // a Wednesday
        // Fixes Joda's now for both the model and the screen texts.
        DateTimeUtils.setCurrentMillisFixed(now.millis)
        // days lists the indices, 0 (Monday) to 6, that repeat; the alarm hour is set on today's
        // date.
        fun next(hour: Int, vararg days: Int) = AlarmModel(true, now.withTime(hour, 0, 0, 0), (0..6).map { RepeatingDay(it, it in days) }).nextAlarmDate
        // 07:00 has passed at 10:30 and no day repeats, so the alarm is tomorrow.
        assertEquals(DateTime(2026, 12, 17, 7, 0), next(7))
        assertEquals(DateTime(2026, 12, 16, 12, 0), next(12))
        // Wednesday (2) at 07:00 has already passed, so the alarm goes to Friday (4), the 18th.
        assertEquals(DateTime(2026, 12, 18, 7, 0), next(7, 2, 4))
        assertEquals(DateTime(2026, 12, 16, 12, 0), next(12, 2, 4))
        // With Monday only, the alarm is the next Monday, the 21st.
        assertEquals(DateTime(2026, 12, 21, 12, 0), next(12, 0))

        main.openFromMore(2, R.id.alarm_dest)
        pickTime(7, 0)
        tap(R.id.alarm_switch)
        // The fixed clock also drives the text: 07:00 is past, so it says tomorrow.
        assertEquals("Der Wecker läutet morgen um 07:00.", main.screen().text(R.id.alarm_info))
        pickTime(12, 0)
        assertEquals("Der Wecker läutet heute um 12:00.", main.screen().text(R.id.alarm_info))
        tap(R.id.friday)
        tap(R.id.monday)
        assertEquals("Mo., Fr um 12:00", main.screen().text(R.id.alarm_info))
        tap(R.id.alarm_switch)
        assertEquals(View.GONE, main.screen().findViewById<View>(R.id.alarm_info).visibility)
    }
}
