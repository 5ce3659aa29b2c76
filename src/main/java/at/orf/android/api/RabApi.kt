package at.orf.android.api

import at.orf.android.models.Config
import at.orf.android.models.LiveRadioInfo
import at.orf.android.podcasts.models.Podcast
import at.orf.android.podcasts.models.PodcastDetail
import at.orf.android.traffic.models.TrafficInfo
import at.orf.android.videonews.models.VideoNews
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app backend; paths are relative to the endpoint of RabNetworkModule, the config comes from
 * its own full URL.
 */
interface RabApi {
    @GET
    suspend fun getConfig(@Url url: String): Response<Config>

    @GET("liveradio")
    suspend fun getLiveRadioInfo(): LiveRadioInfo

    @GET("podcasts")
    suspend fun getPodcasts(): List<Podcast>

    /** The backend reads the feed at feedUrl and returns it as JSON. */
    @GET("podcast")
    suspend fun getPodcastDetail(@Query("feed") feedUrl: String): PodcastDetail

    @GET("traffic")
    suspend fun getTrafficInfo(): TrafficInfo

    /** A null area gives the default area. */
    @GET("videonews")
    suspend fun getVideoNews(@Query("area") area: String?): List<VideoNews>
}
