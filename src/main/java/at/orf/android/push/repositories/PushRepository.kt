package at.orf.android.push.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import at.orf.android.api.PushApi
import at.orf.android.api.Resource
import at.orf.android.api.Status
import at.orf.android.push.models.PushMessage
import at.orf.android.push.models.PushSubscribeNetworkState
import at.orf.android.push.models.PushTopic

/**
 * Talks to the push server for this application, as the device whose identifier
 * TokenIdentifierRepository stores.
 */
class PushRepository(
    private val applicationName: String,
    private val api: PushApi,
    private val repository: TokenIdentifierRepository
) {

    fun getTopics(): LiveData<Resource<List<PushTopic>>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(api.getTopics(applicationName, repository.tokenIdentifier)))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }

    fun subscribeTopic(topicId: String) = topicState(topicId) {
        api.subscribeTopic(applicationName, repository.tokenIdentifier, topicId)
    }

    fun unsubscribeTopic(topicId: String) = topicState(topicId) {
        api.unsubscribeTopic(applicationName, repository.tokenIdentifier, topicId)
    }

    /**
     * Loading, then success or error of the call, each carrying the topic id.
     */
    private fun topicState(topicId: String, call: suspend () -> Unit): LiveData<PushSubscribeNetworkState<String>> = liveData {
        emit(PushSubscribeNetworkState(Status.LOADING, topicId))
        try {
            call()
            emit(PushSubscribeNetworkState(Status.SUCCESS, topicId))
        } catch (exception: Exception) {
            emit(PushSubscribeNetworkState(Status.ERROR, topicId))
        }
    }

    fun getLastPushMessages(): LiveData<Resource<List<PushMessage>>> = liveData {
        emit(Resource.loading())
        try {
            emit(Resource.success(api.getLastPushMessages(applicationName)))
        } catch (exception: Exception) {
            emit(Resource.error(exception))
        }
    }

    /**
     * Registers the token and stores the identifier the server returns.
     */
    suspend fun registerToken(token: String) {
        repository.saveTokenIdentifier(api.registerToken(applicationName, mapOf("token" to token)))
    }

    suspend fun updateToken(token: String) {
        api.updateToken(applicationName, repository.tokenIdentifier, mapOf("token" to token))
    }
}
