/*
 * Exposes traffic items as LiveData that starts a new repository fetch each time refresh is
 * called.
 */
package at.orf.android.traffic.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.android.api.Resource
import at.orf.android.traffic.models.TrafficItem
import at.orf.android.traffic.repository.TrafficRepository

class TrafficViewModel internal constructor(private val trafficRepository: TrafficRepository) :
    ViewModel() {
    /**
     * Holds a value from the start, so switchMap fetches once as soon as trafficItems is observed.
     */
    private val refreshTrigger = MutableLiveData<Unit?>().apply { value = null }

    val trafficItems: LiveData<Resource<List<TrafficItem>>> = Transformations.switchMap(refreshTrigger) {
        return@switchMap trafficRepository.getTrafficItems()
    }

    fun refresh() {
        // Setting the same null value still notifies, so switchMap drops the old source and starts
        // a new fetch.
        refreshTrigger.value = null
    }

}
