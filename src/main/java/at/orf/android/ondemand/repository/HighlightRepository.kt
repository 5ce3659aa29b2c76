package at.orf.android.ondemand.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.RadioApi
import at.orf.android.api.Resource
import at.orf.android.ondemand.models.Highlight

class HighlightRepository(private val api: RadioApi) {

    fun getHighlights(): LiveData<Resource<List<Highlight>>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(api.getHighlights()))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }
}
