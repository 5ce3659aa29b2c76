/*
 * Gives the player screen live radio info through LiveData, loaded from the repository whenever
 * the private trigger is set.
 */
package at.orf.android.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import at.orf.android.api.Resource
import at.orf.android.models.LiveRadioInfo
import at.orf.android.player.repository.LiveRadioRepository

class LiveRadioViewModel(
    private val liveRadioRepository: LiveRadioRepository
) : ViewModel() {

    /**
     * Its initial null value starts a load for the first observer of liveRadioInfo.
     */
    private val refreshTrigger = MutableLiveData<Unit?>().apply { value = null }
    val liveRadioInfo: LiveData<Resource<LiveRadioInfo>> =
        Transformations.switchMap(refreshTrigger) { liveRadioRepository.getLiveRadioInfo() }
}
