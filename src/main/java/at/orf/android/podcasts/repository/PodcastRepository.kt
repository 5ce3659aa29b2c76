/*
 * Loads podcast data through the API as LiveData streams and keeps the selected episode in
 * SharedPreferences as Gson JSON. Each fetch emits a loading Resource first, then one success or
 * error Resource. The stored episode and the currentEpisode LiveData are updated together through
 * setCurrentEpisode, and setCurrentEpisodePosition changes the stored copy before routing it back
 * through that same method.
 */
package at.orf.android.podcasts.repository

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RabApi
import at.orf.android.api.Resource
import at.orf.android.podcasts.models.Episode
import at.orf.android.podcasts.models.Podcast
import at.orf.android.podcasts.models.PodcastDetail
import com.google.gson.Gson

class PodcastRepository(private val rabApi: RabApi, val gson: Gson,
                        val sharedPreferences: SharedPreferences) {

    /**
     * Seeded from storage at construction, but postValue is asynchronous, so value may still be
     * null right after the constructor returns.
     */
    val currentEpisode = MutableLiveData<Episode?>()
    init {
        currentEpisode.postValue(readStoredEpisode())
    }

    /**
     * The liveData block runs once it is observed, so the network call happens only while someone
     * is watching the result.
     */
    fun getPodcasts(): LiveData<Resource<List<Podcast>>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(rabApi.getPodcasts()))
        } catch (exception: Exception) {
            // Any exception from the API becomes an error Resource instead of reaching the
            // observer.
            emit(Resource.error(exception))
        }
    }

    fun getPodcastDetail(feedUrl: String): LiveData<Resource<PodcastDetail>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(rabApi.getPodcastDetail(feedUrl)))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }
    private fun readStoredEpisode(): Episode? {
        return gson.fromJson(
            sharedPreferences.getString("PODCAST_EPISODE_STORE", ""),
            Episode::class.java
        )
    }
    /**
     * Persists first and then posts, so the stored JSON and the LiveData hold the same episode.
     */
    fun setCurrentEpisode(episode: Episode){
        sharedPreferences.edit().putString(
            "PODCAST_EPISODE_STORE",
            gson.toJson(episode)
        ).apply()
        currentEpisode.postValue(episode)
    }
    /**
     * Reads the episode back from storage rather than from currentEpisode; if nothing can be
     * parsed there, nothing is saved or posted.
     */
    fun setCurrentEpisodePosition(position: Long){
        val episode = readStoredEpisode()?.apply {
            this.currentPosition = position
        }
        episode?.let { setCurrentEpisode(it) }

    }


}
