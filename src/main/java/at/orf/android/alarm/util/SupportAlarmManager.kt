/*
 * Wraps the system AlarmManager with two prebuilt broadcast PendingIntents aimed at AlarmReceiver,
 * one per event type, and picks between them by type when scheduling or cancelling. The request
 * codes 0 and 1 keep the two PendingIntents distinct, so setting or cancelling one never replaces
 * the other.
 */
package at.orf.android.alarm.util

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import org.joda.time.DateTime

class SupportAlarmManager(val context: Context?) {
    private var alarmManager: AlarmManager?

    private var alarmIntent: PendingIntent
    private var sleepTimerIntent: PendingIntent

    init {
        alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val alarmBroadcast = Intent(context, AlarmReceiver::class.java)
        alarmBroadcast.putExtra("ALARM_MANAGER_TYPE", 672364)
        // FLAG_IMMUTABLE keeps the type extra fixed once created, and newer Android releases
        // require an explicit mutability flag on every PendingIntent.
        alarmIntent = PendingIntent.getBroadcast(context, 0, alarmBroadcast, PendingIntent.FLAG_IMMUTABLE)

        val sleepTimerBroadcast = Intent(context, AlarmReceiver::class.java)
        sleepTimerBroadcast.putExtra("ALARM_MANAGER_TYPE", 672365)
        sleepTimerIntent = PendingIntent.getBroadcast(context, 1, sleepTimerBroadcast, PendingIntent.FLAG_IMMUTABLE)
    }

    @SuppressLint("NewApi")
    fun setAlarm(dateTime: DateTime, type: Int) {
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire even in Doze, while older
        // devices use setExact. RTC_WAKEUP takes wall-clock milliseconds from the DateTime and
        // wakes the device. Setting an alarm again with the same PendingIntent replaces the
        // earlier one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dateTime.millis, getIntentByType(type))
        } else {
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, dateTime.millis, getIntentByType(type))
        }
    }

    fun cancleAlarm(type: Int) {
        // AlarmManager matches the PendingIntent, so only the alarm registered for this type is
        // removed.
        alarmManager?.cancel(getIntentByType(type))
    }

    // 672364: alarm, anything else: sleep timer
    private fun getIntentByType(type: Int): PendingIntent {
        return if (type == 672364) alarmIntent else sleepTimerIntent
    }

}
