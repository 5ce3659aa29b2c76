package at.orf.android.sleeptimer

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import org.joda.time.DateTime

/**
 * Keeps the sleep timer settings as one JSON string in SharedPreferences and mirrors every saved
 * value into the setting LiveData.
 */
class SleepTimerRepository(val gson: Gson,
                           val sharedPreferences: SharedPreferences) {

    val setting = MutableLiveData<SleepTimerModel>()
    init {
        setting.postValue(settingModel)
    }

    val settingModel: SleepTimerModel
        // Gson returns null for an empty string, so a fresh install gets a default model.
        get() = gson.fromJson(sharedPreferences.getString("SLEEP_TIMER_SETTINGS_STORE", ""), SleepTimerModel::class.java) ?: SleepTimerModel()

    fun enableSleepTimer(enabled: Boolean) {
        val settingModel = settingModel
        settingModel.isEnabled = enabled
        // A time already past moves on to its next occurrence, so switching on never fires at once.
        if (enabled) {
            settingModel.sleepTimerTime = nextTime(settingModel.sleepTimerTime.hourOfDay, settingModel.sleepTimerTime.minuteOfHour)
        }
        saveSettings(settingModel)
    }

    fun setSleepTimerTime(hourOfDay: Int, minute: Int) {
        val settingModel = settingModel
        settingModel.sleepTimerTime = nextTime(hourOfDay, minute)
        saveSettings(settingModel)
    }

    /**
     * Today at the given time, or tomorrow when that has passed.
     */
    private fun nextTime(hourOfDay: Int, minute: Int): DateTime {
        val time = DateTime.now().withTime(hourOfDay, minute, 0, 0)
        return if (time.isBeforeNow) time.plusDays(1) else time
    }

    private fun saveSettings(sleepTimerModel: SleepTimerModel) {
        sharedPreferences.edit().putString("SLEEP_TIMER_SETTINGS_STORE", gson.toJson(sleepTimerModel).toString()).commit()
        setting.postValue(sleepTimerModel)
    }
}
