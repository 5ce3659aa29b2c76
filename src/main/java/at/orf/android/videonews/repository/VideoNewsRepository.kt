/*
 * Exposes the API's video news as LiveData. Observers first get a loading state, then either the
 * fetched list or the thrown exception wrapped as an error.
 */
package at.orf.android.videonews.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import at.orf.android.api.RabApi
import at.orf.android.api.Resource
import at.orf.android.videonews.models.VideoNews

class VideoNewsRepository(private val rabApi: RabApi) {

    fun getVideoNews(area: String?): LiveData<Resource<List<VideoNews>>> = liveData {
        try {
            emit(Resource.loading())
            val videoNews = rabApi.getVideoNews(area)
            emit(Resource.success(videoNews))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }

}
