package at.orf.android.podcasts.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.android.api.Resource
import at.orf.android.podcasts.models.Podcast
import at.orf.android.podcasts.repository.PodcastRepository

class PodcastsViewModel(private val podcastRepository: PodcastRepository) : ViewModel() {

    /**
     * The initial null makes switchMap fetch as soon as podcasts is first observed.
     */
    private val refreshTrigger = MutableLiveData<Unit?>().apply { value = null }
    val podcasts: LiveData<Resource<List<Podcast>>> = Transformations.switchMap(refreshTrigger) {
        podcastRepository.getPodcasts()
    }

    fun refreshPodcasts() {
        refreshTrigger.value = null
    }
}
