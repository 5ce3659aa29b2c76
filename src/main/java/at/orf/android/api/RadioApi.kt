package at.orf.android.api

import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.models.Highlight
import at.orf.android.search.models.SearchResponse
import at.orf.android.sevendays.models.BroadcastDay
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The radio API; paths are relative to the endpoint of RadioNetworkModule.
 */
interface RadioApi {
    /** The last seven days, each with its broadcasts (without their items). */
    @GET("broadcasts")
    suspend fun getBroadcasts(): List<BroadcastDay>

    /** One broadcast with its items. */
    @GET("broadcast/{programKey}/{broadcastDay}")
    suspend fun getBroadcast(@Path("programKey") programKey: String, @Path("broadcastDay") broadcastDay: Int): Broadcast

    /** The broadcast on air now, with its items. */
    @GET("broadcasts/live")
    suspend fun getLiveBroadcast(): Broadcast

    @GET("highlights")
    suspend fun getHighlights(): List<Highlight>

    @GET("search")
    suspend fun getSearch(@Query("q") query: String): SearchResponse
}
