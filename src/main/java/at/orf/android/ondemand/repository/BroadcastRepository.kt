package at.orf.android.ondemand.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RadioApi
import at.orf.android.api.Resource
import at.orf.android.sevendays.models.BroadcastDay

class BroadcastRepository(private val api: RadioApi) {

    /**
     * Observers get loading first, then the seven days or the error.
     */
    fun getBroadcasts(): LiveData<Resource<List<BroadcastDay>>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(api.getBroadcasts()))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }
}
