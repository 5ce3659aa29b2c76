/*
 * Exposes the last push messages as LiveData that reloads from the repository each time
 * refreshTrigger is set.
 */
package at.orf.android.push.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.android.api.Resource
import at.orf.android.push.models.PushMessage
import at.orf.android.push.repositories.PushRepository

class LastPushTopicsViewModel(private val pushRepository: PushRepository) : ViewModel() {

    /**
     * Starting with a value makes switchMap load once as soon as lastPushMessages gets an
     * observer.
     */
    private val refreshTrigger = MutableLiveData<Unit>()
        .apply { value = null }


    val lastPushMessages: LiveData<Resource<List<PushMessage>>> =
        Transformations.switchMap(refreshTrigger) {
            pushRepository.getLastPushMessages()
        }

    /**
     * Setting the same null value again still notifies switchMap. It then drops the previous
     * repository LiveData and subscribes to a fresh one.
     */
    fun refresh() {
        refreshTrigger.value = null
    }
}
