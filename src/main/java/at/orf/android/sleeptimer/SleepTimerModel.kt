package at.orf.android.sleeptimer

import org.joda.time.DateTime

/**
 * The sleep timer settings as stored with Gson; sleepTimerTime is the moment playback stops.
 */
data class SleepTimerModel(
    var isEnabled: Boolean = false,
    var sleepTimerTime: DateTime = DateTime.now().plusMinutes(30).withSecondOfMinute(0).withMillisOfSecond(0)
)
