/*
 * Holds the podcast detail for one feed URL and keeps each episode's playing and paused flags.
 * Setting feedUrl makes switchMap start a new repository fetch and drop the previous one. The flag
 * methods change the loaded episode objects in place and emit no new value.
 * checkAndSetCurrentEpisode decides, using the repository's stored current episode, whether
 * playback resumes or starts at zero.
 */
package at.orf.android.podcasts.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import at.orf.android.api.Resource
import at.orf.android.podcasts.models.Episode
import at.orf.android.podcasts.models.PodcastDetail
import at.orf.android.podcasts.repository.PodcastRepository

class PodcastDetailViewModel(private val podcastRepository: PodcastRepository) : ViewModel() {

    private val feedUrl = MutableLiveData<String>()
    val podcastDetail: LiveData<Resource<PodcastDetail>> = Transformations.switchMap(feedUrl) { feedUrl ->
        podcastRepository.getPodcastDetail(feedUrl)
    }



    fun refreshPodcasts(xmlFeedUrl: String) {
        feedUrl.value = xmlFeedUrl
    }

    fun setPlayingEpisode(title: String?) {
            // Matches by title: the episode whose title equals the argument becomes playing and
            // every other one is cleared; a null title clears all of them.
            podcastDetail.value?.data?.episodes?.forEach { episode-> episode.isPlaying = (episode.title == title)  }
    }

    fun toggleEpsiodePause(paused: Boolean) {
        // Only episodes already marked as playing get the new paused state.
        podcastDetail.value?.data?.episodes?.forEach { episode-> if (episode.isPlaying) episode.isPaused=paused}
    }

    fun setCurrentEpisode(isPlaying: Boolean, isPodcastMode: Boolean) {
        podcastDetail.value?.data?.episodes?.forEach { episode->
            if (episode.title == podcastRepository.currentEpisode.value?.title){
                episode.isPlaying = true
                // The episode counts as paused unless both flags are true; for example, isPlaying
                // true with isPodcastMode false leaves it paused.
                episode.isPaused = !(isPlaying && isPodcastMode)
            }
        }
    }

    fun checkAndSetCurrentEpisode(episode: Episode): Long {
        // The same title means the same episode, so its saved position is returned for resuming.
        if (episode.title == podcastRepository.currentEpisode.value?.title){
            return podcastRepository.currentEpisode.value?.currentPosition ?: 0
        }
        // Any other episode replaces the stored one and starts from position 0.
        podcastRepository.setCurrentEpisode(episode)
        return 0

    }


}
