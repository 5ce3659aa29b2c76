/*
 * Wires the radio REST client into Koin as singletons, built lazily on first lookup. Resolving
 * RadioApi pulls in the qualified endpoint string, the OkHttp client and the Gson instance, and
 * Retrofit joins them. One fixed variant suffix feeds both the endpoint path and the User-Agent
 * header.
 */
package at.orf.android.di

import at.orf.android.api.RadioApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.joda.time.DateTime
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val radioNetworkModule = module {
    single(named("endpoint")) {
        provideEndpoint(provideVariantEndpointSuffix())
    }
    single<Gson> { provideGson() }
    single<HttpLoggingInterceptor> { provideHttpLogging() }
    single<OkHttpClient> { provideOkHttp(get()) }
    // The endpoint has to be requested by its "endpoint" qualifier, because it is registered under
    // that name and not as a plain String.
    single<RadioApi> { provideRestInterface(get(named("endpoint")), get(), get()) }
}

private fun provideEndpoint(endpointSuffix: String): String {
    // The trailing slash matters because Retrofit rejects a base URL that does not end in one.
    return "https://audioapi.orf.at/$endpointSuffix/api/json/4.0/"
}

fun provideRestInterface(
        endpoint: String,
        okHttpClient: OkHttpClient,
        gson: Gson
): RadioApi {
    return Retrofit.Builder()
            .baseUrl(endpoint)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(RadioApi::class.java)
}

fun provideHttpLogging(): HttpLoggingInterceptor {
    val interceptor = HttpLoggingInterceptor()
    // BODY logs headers and full request and response bodies.
    interceptor.level = HttpLoggingInterceptor.Level.BODY
    return interceptor
}

fun provideOkHttp(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
    // Application interceptors run in the order they are added, so logging sees the rewritten URL.
    // The network interceptor runs last, so the User-Agent lands on the final request.
    val client = OkHttpClient.Builder()
            // tags every request with the station variant and app version
            .addNetworkInterceptor { chain ->
                val request = chain.request().newBuilder()
                        .header("User-Agent", "android_bl_${provideVariantEndpointSuffix()}_2.4.6")
                        .build()
                chain.proceed(request)
            }
            // the system property at.orf.android.backend (http://host:port) sends every request there
            .addInterceptor { chain ->
                val backend = System.getProperty("at.orf.android.backend")?.let { java.net.URI(it) }
                // If the property is unset, the URL is rebuilt unchanged.
                val url = chain.request().url.newBuilder().apply { backend?.let { scheme(it.scheme).host(it.host).port(it.port) } }
                chain.proceed(chain.request().newBuilder().url(url.build()).build())
            }
            .addInterceptor(loggingInterceptor)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()
    return client
}

fun provideGson(): Gson {
    val gson = GsonBuilder()
            .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
            .registerTypeAdapter(DateTime::class.java, DateTimeSerializer())
            .create()
    return gson
}

/**
 * Changing this alters both the API path and the User-Agent.
 */
private fun provideVariantEndpointSuffix() = "wie"
