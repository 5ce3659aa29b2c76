/*
 * Exposes video news for an area as observable resources and reloads whenever a new area is
 * posted. Each value on the trigger makes switchMap stop observing the previous repository
 * LiveData and observe the one returned for the new area instead.
 */
package at.orf.android.videonews.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.android.api.Resource
import at.orf.android.videonews.models.VideoNews
import at.orf.android.videonews.repository.VideoNewsRepository

class VideoNewsViewModel (
    private val videoNewsRepository: VideoNewsRepository,
) : ViewModel() {
    val videoNewsRefreshTrigger : MutableLiveData<String> = MutableLiveData<String>().apply { value = null }
    val videoNews : LiveData<Resource<List<VideoNews>>> = Transformations.switchMap(videoNewsRefreshTrigger) {
            videoNewsRepository.getVideoNews(it)
        }

    fun refreshVideoNews(area: String?) {
        videoNewsRefreshTrigger.postValue(area)
    }
}
