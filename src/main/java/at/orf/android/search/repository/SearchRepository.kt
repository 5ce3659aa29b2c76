/*
 * Wraps one search call in a LiveData that, once observed, emits loading and then either the
 * response as success or any thrown exception as error.
 */
package at.orf.android.search.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RadioApi
import at.orf.android.api.Resource
import at.orf.android.search.models.SearchResponse

class SearchRepository(private val radioApi: RadioApi) {

    fun search(
        query: String
    ): LiveData<Resource<SearchResponse>> = liveData {
        try {
            emit(Resource.loading())
            val response = radioApi.getSearch(query = query)
            emit(Resource.success(data = response))
        } catch (e: Exception) {
            emit(Resource.error(err = e))
        }
    }

}
