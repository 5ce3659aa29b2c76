/*
 * Exposes the push topic list as LiveData that reloads on demand, and passes subscribe and
 * unsubscribe calls through to the repository.
 */
package at.orf.android.push.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.android.api.Resource
import at.orf.android.push.models.PushSubscribeNetworkState
import at.orf.android.push.models.PushTopic
import at.orf.android.push.repositories.PushRepository

class PushViewModel(
    private val pushRepository: PushRepository
) : ViewModel() {

    /**
     * Starts with a value so that topics loads as soon as it is first observed.
     */
    private val refreshTrigger = MutableLiveData<Unit?>().apply { value = null }

    val topics: LiveData<Resource<List<PushTopic>>> =
        Transformations.switchMap(refreshTrigger) { pushRepository.getTopics() }

    fun subscribeTopic(topicId: String): LiveData<PushSubscribeNetworkState<String>> {
        return pushRepository.subscribeTopic(topicId)
    }

    fun unsubscribeTopic(topicId: String): LiveData<PushSubscribeNetworkState<String>> {
        return pushRepository.unsubscribeTopic(topicId)
    }

    fun refresh() {
        // Setting the same null value still notifies observers, so switchMap calls getTopics again
        // and replaces the source LiveData.
        refreshTrigger.value = null
    }
}
