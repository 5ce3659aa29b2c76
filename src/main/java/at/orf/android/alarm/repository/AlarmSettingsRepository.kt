/*
 * Keeps one AlarmModel as JSON under a single preferences key and mirrors it into the setting
 * LiveData. Each setter reads the stored model again, changes one field and saves it back. The
 * init block posts the stored model once, so observers start with a value.
 */
package at.orf.android.alarm.repository

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import at.orf.android.alarm.models.AlarmModel
import com.google.gson.Gson
import org.joda.time.DateTime

class AlarmSettingsRepository(val gson: Gson,
                              val sharedPreferences: SharedPreferences) {

    val setting = MutableLiveData<AlarmModel>()
    init {
        setting.postValue(getSettingModel())
    }


    fun getSettingModel(): AlarmModel {
        // If Gson yields null, a default AlarmModel is used instead.
        return gson.fromJson(sharedPreferences.getString("ALARM_SETTINGS_STORE", ""), AlarmModel::class.java) ?: AlarmModel()
    }

    fun enableAlarm( enabled : Boolean){
        val settingModel = getSettingModel()
        settingModel.isEnabled = enabled
        saveSettings(settingModel)
    }

    fun setAlarmTime(hourOfDay: Int, minute: Int){
        val settingModel = getSettingModel()
        // Today's date is kept and seconds and millis are zeroed, e.g. picking 7:30 stores today
        // 07:30:00.000.
        settingModel.alarmTime = DateTime.now().withTime(hourOfDay, minute, 0, 0)
        saveSettings(settingModel)
    }

    fun setRepeatingDay(dayNumber : Int, isDaySelected : Boolean){
        val settingModel = getSettingModel()
        // dayNumber is a list index, so a value outside the list throws.
        settingModel.repeatingDays.get(index = dayNumber).enabled = isDaySelected
        saveSettings(settingModel)
    }

    private fun saveSettings(alarmModel: AlarmModel) {
        sharedPreferences.edit().putString("ALARM_SETTINGS_STORE", gson.toJson(alarmModel)).commit()
        setting.postValue(alarmModel)
    }
}
