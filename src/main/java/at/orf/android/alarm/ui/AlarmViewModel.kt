package at.orf.android.alarm.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import at.orf.android.alarm.models.AlarmModel
import at.orf.android.alarm.repository.AlarmSettingsRepository

class AlarmViewModel(private val alarmSettingsRepository: AlarmSettingsRepository) : ViewModel() {

    val setting: LiveData<AlarmModel> = alarmSettingsRepository.setting

    fun setAlarmTime(hourOfDay: Int, minute: Int) {
        alarmSettingsRepository.setAlarmTime(hourOfDay, minute)
    }

    fun setRepeatingDay(dayNumber: Int, isDaySelected: Boolean) {
        alarmSettingsRepository.setRepeatingDay(dayNumber, isDaySelected)
    }

    fun enableAlarmTimer(enabled: Boolean) {
        alarmSettingsRepository.enableAlarm(enabled)
    }
}
