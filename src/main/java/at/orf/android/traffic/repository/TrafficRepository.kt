/*
 * Wraps one traffic-info API call in LiveData: it emits loading, then the fetched traffic items,
 * or the caught exception as an error.
 */
package at.orf.android.traffic.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RabApi
import at.orf.android.api.Resource
import at.orf.android.traffic.models.TrafficItem

class TrafficRepository internal constructor(private val rabApi: RabApi) {
    fun getTrafficItems(): LiveData<Resource<List<TrafficItem>>> = liveData {
        try {
            emit(Resource.loading())
            emit(Resource.success(rabApi.getTrafficInfo().trafficItems))
        } catch (error: Exception) {
            emit(Resource.error(error))
        }
    }
}
