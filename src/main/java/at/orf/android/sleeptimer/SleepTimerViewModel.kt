/*
 * Passes edits to SleepTimerRepository and exposes the repository's own setting LiveData
 * read-only, so each save reaches observers directly.
 */
package at.orf.android.sleeptimer

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

class SleepTimerViewModel(private val sleepTimerRepository: SleepTimerRepository) : ViewModel() {

    val setting: LiveData<SleepTimerModel> = sleepTimerRepository.setting

    fun setSleepTimerTime(hourOfDay: Int, minute: Int) {
        sleepTimerRepository.setSleepTimerTime(hourOfDay, minute)
    }

    fun enableSleepTimer(enabled: Boolean) {
        sleepTimerRepository.enableSleepTimer(enabled)
    }
}
