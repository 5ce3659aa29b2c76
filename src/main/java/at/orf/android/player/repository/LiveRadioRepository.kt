/*
 * Wraps the live radio info request in LiveData that emits loading first, then either success with
 * the API result or error with the caught exception.
 */
package at.orf.android.player.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RabApi
import at.orf.android.api.Resource
import at.orf.android.models.LiveRadioInfo

class LiveRadioRepository(private val rabApi: RabApi) {

    fun getLiveRadioInfo(): LiveData<Resource<LiveRadioInfo>> = liveData {
        try {
            emit(Resource.loading())

            emit(Resource.success(rabApi.getLiveRadioInfo()))
        } catch (e: Exception) {
            emit(Resource.error(e))
        }
    }
}
