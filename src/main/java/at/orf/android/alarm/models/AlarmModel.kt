package at.orf.android.alarm.models

import org.joda.time.DateTime

/**
 * The alarm settings as stored with Gson; repeatingDays holds Monday at index 0 to Sunday at 6.
 */
data class AlarmModel(
    var isEnabled: Boolean = false,
    var alarmTime: DateTime = DateTime.now().withTime(7, 0, 0, 0),
    val repeatingDays: List<RepeatingDay> = (0..6).map { RepeatingDay(it, false) }
) {
    val isRepeating: Boolean
        get() = repeatingDays.any { it.enabled }

    /**
     * The next moment at or after now with the alarm's hour and minute; when repeating, on an
     * enabled day.
     */
    val nextAlarmDate: DateTime
        get() {
            val now = DateTime.now()
            var next = now.withTime(alarmTime.hourOfDay, alarmTime.minuteOfHour, 0, 0)
            if (next.isBefore(now)) next = next.plusDays(1)
            // Joda numbers Monday 1 to Sunday 7.
            while (isRepeating && !repeatingDays[next.dayOfWeek - 1].enabled) next = next.plusDays(1)
            return next
        }
}

data class RepeatingDay(val day: Int, var enabled: Boolean)
