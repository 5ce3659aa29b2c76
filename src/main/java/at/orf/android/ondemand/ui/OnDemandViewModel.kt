/*
 * Holds the on-demand screen state: a highlight list and a list of broadcast days, each loaded
 * through a repository whenever its private trigger is set. A selected day drives the broadcast
 * list, and a null selection means highlight mode. Triggers and the selection are LiveData, so
 * their setters must run on the main thread.
 */
package at.orf.android.ondemand.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.android.api.Resource
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.models.Highlight
import at.orf.android.ondemand.repository.BroadcastRepository
import at.orf.android.ondemand.repository.HighlightRepository
import at.orf.android.sevendays.models.BroadcastDay

class OnDemandViewModel(
    private val broadcastRepository: BroadcastRepository,
    private val highlightRepository: HighlightRepository
) : ViewModel() {

    /**
     * The initial null value counts as a set value, so the first observer of highlight starts a
     * load, and each later assignment in refreshHighlight starts another, because LiveData
     * dispatches even when the new value equals the old one.
     */
    private val highlightRefreshTrigger = MutableLiveData<Unit?>().apply { value = null }
    val highlight: LiveData<Resource<List<Highlight>>> =
        Transformations.switchMap(highlightRefreshTrigger) {
            highlightRepository.getHighlights()
        }

    private val broadcastDaysRefreshTrigger = MutableLiveData<Unit?>().apply { value = null }
    val broadcastDays: LiveData<Resource<List<BroadcastDay>>> =
        Transformations.switchMap(broadcastDaysRefreshTrigger) {
            broadcastRepository.getBroadcasts()
        }

    val selectedBroadcastDay: MutableLiveData<BroadcastDay?> =
        MutableLiveData<BroadcastDay?>().apply { value = null }
    val broadcasts: LiveData<List<Broadcast>?> =
        Transformations.map(selectedBroadcastDay) { it?.broadcasts }


    fun refreshHighlight() {
        highlightRefreshTrigger.value = null
    }

    fun refreshBroadcastDays() {
        broadcastDaysRefreshTrigger.value = null
    }

    /**
     * Passing null returns the screen to highlight mode and makes broadcasts emit null.
     */
    fun selectBroadcastDay(broadcastDay: BroadcastDay?) {
        selectedBroadcastDay.value = broadcastDay
    }

    fun isModeHighlight() = selectedBroadcastDay.value == null

    /**
     * Changes the broadcast objects in place and posts no new value. With id 5 and reset false,
     * broadcast 5 is marked and all others are cleared; with reset true or a null id, every
     * broadcast is cleared.
     */
    fun setPlayingBroadcast(id: Int?, reset: Boolean) {
        broadcastDays.value?.data?.forEach {
            it.broadcasts?.forEach {
                if (id != null && it.id == id) {
                    it.isSelected = !reset
                } else {
                    it.isSelected = false
                }
            }
        }
    }
}
