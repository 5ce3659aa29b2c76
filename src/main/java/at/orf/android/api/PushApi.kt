package at.orf.android.api

import at.orf.android.push.models.PushMessage
import at.orf.android.push.models.PushTopic
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The push server; paths are relative to the endpoint of PushNetworkModule. A device is the
 * identifier the server returned when its token was registered.
 */
interface PushApi {
    /** isSubscribed tells the device's subscriptions. */
    @GET("applications/{application}/topics")
    suspend fun getTopics(@Path("application") application: String, @Query("device") device: String): List<PushTopic>

    @PUT("applications/{application}/devices/{device}/topics/{topicId}")
    suspend fun subscribeTopic(@Path("application") application: String, @Path("device") device: String, @Path("topicId") topicId: String)

    @DELETE("applications/{application}/devices/{device}/topics/{topicId}")
    suspend fun unsubscribeTopic(@Path("application") application: String, @Path("device") device: String, @Path("topicId") topicId: String)

    @GET("applications/{application}/messages")
    suspend fun getLastPushMessages(@Path("application") application: String): List<PushMessage>

    /** Body {"token": ...}; returns the device identifier. */
    @POST("applications/{application}/devices")
    suspend fun registerToken(@Path("application") application: String, @Body body: Map<String, String>): String

    @PUT("applications/{application}/devices/{device}")
    suspend fun updateToken(@Path("application") application: String, @Path("device") device: String, @Body body: Map<String, String>)
}
