/*
 * Handles two kinds of broadcast. After a device boot it re-registers the alarm and the sleep
 * timer from their stored settings; other broadcasts are routed by the integer extra
 * ALARM_MANAGER_TYPE. An alarm event starts the live stream, re-arms a repeating alarm through
 * SupportAlarmManager and switches off a one-shot alarm in its settings. A sleep-timer event stops
 * live playback or pauses podcast and on-demand playback, then disables the timer. A fresh
 * SupportAlarmManager is built at the start of every onReceive, and every helper below relies on
 * that having happened.
 */
package at.orf.android.alarm.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import at.orf.android.alarm.repository.AlarmSettingsRepository
import at.orf.android.service.common.MediaSessionConnection
import at.orf.android.service.media.PlayerMode
import at.orf.android.sleeptimer.SleepTimerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

class AlarmReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * This is lateinit because it needs the Context that only arrives in onReceive; reading it
     * before onReceive runs throws UninitializedPropertyAccessException.
     */
    private lateinit var supportAlarmManager: SupportAlarmManager
    private val mediaSessionConnection: MediaSessionConnection = get()
    private val alarmSettingsRepository: AlarmSettingsRepository = get()
    private val sleepTimerRepository: SleepTimerRepository = get()

    override fun onReceive(context: Context?, intent: Intent?) {
        supportAlarmManager = SupportAlarmManager(context)
        // Calling equals on a nullable action yields false for a null intent or action, so the
        // else branch runs, and intent?.let then drops a null intent without acting.
        if (intent?.action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true)) {
            onBootCompleteReceived()
        } else {
            intent?.let {
                // A broadcast without the extra yields 0, which matches neither case in
                // onEventReceived and is silently ignored.
                onEventReceived(it.getIntExtra("ALARM_MANAGER_TYPE", 0))
            }
        }
    }

    private fun onBootCompleteReceived() {
        handleBootCompleteAlarm()
        handleBootCompleteSleepTimer()
    }

    // 672364: alarm, 672365: sleep timer
    private fun onEventReceived(eventType: Int) {
        when (eventType) {
            672364 -> onAlarmReceived()
            672365 -> onSleepTimerReceived()
        }
    }

    private fun handleBootCompleteAlarm() {
        // Alarms registered with the system AlarmManager are cleared on reboot, so only settings
        // still marked enabled are scheduled again at their stored time.
        if (alarmSettingsRepository.getSettingModel().isEnabled) {
            supportAlarmManager.setAlarm(alarmSettingsRepository.getSettingModel().nextAlarmDate, 672364)
        }
    }

    private fun handleBootCompleteSleepTimer() {
        if (sleepTimerRepository.settingModel.isEnabled) {
            supportAlarmManager.setAlarm(sleepTimerRepository.settingModel.sleepTimerTime, 672365)
        }
    }

    private fun onAlarmReceived() {
        Timber.d("alarm clock receiver triggered !!!")
        playLiveStream()
        // For example, isEnabled true with isRepeating true schedules nextAlarmDate again. With
        // isRepeating false, no new alarm is set and the check below disables the alarm, whether
        // or not it was enabled.
        if (alarmSettingsRepository.getSettingModel().isEnabled) {
            if (alarmSettingsRepository.getSettingModel().isRepeating) {
                supportAlarmManager.setAlarm(alarmSettingsRepository.getSettingModel().nextAlarmDate, 672364)
            }
        }
        if (!alarmSettingsRepository.getSettingModel().isRepeating)
            alarmSettingsRepository.enableAlarm(false)
    }

    private fun onSleepTimerReceived() {
        Timber.d("sleep timer receiver triggered !!!")
        stopOrPauseStream()
        sleepTimerRepository.enableSleepTimer(false)
    }

    private fun playLiveStream() {
        // A false result triggers exactly one retry, in a coroutine on the main thread after 5000
        // ms. The result of that second attempt is ignored.
        if (!mediaSessionConnection.sendPlayLiveCommand()) {
            // retry once after a short delay
            GlobalScope.launch(Dispatchers.Main) {
                delay(5000)
                mediaSessionConnection.sendPlayLiveCommand()
            }
        }
    }

    private fun stopOrPauseStream() {
        val transportControls = mediaSessionConnection.transportControls
        // Only the playing and buffering states lead to an action; a paused stream, a null state
        // or a null player mode leaves playback untouched. Live streams are stopped, while podcast
        // and on-demand playback is paused so it can be resumed.
        if (mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING || mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_BUFFERING || mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_PAUSED) {
            if (mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING || mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_BUFFERING) {
                when (mediaSessionConnection.currentPlayerMode.value) {
                    PlayerMode.LIVE -> {
                        transportControls.stop()
                    }
                    PlayerMode.PODCAST, PlayerMode.ON_DEMAND -> {
                        transportControls.pause()
                    }
                }
            }
        }
    }
}
