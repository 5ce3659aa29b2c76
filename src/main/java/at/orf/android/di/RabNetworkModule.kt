/*
 * Registers Koin singletons for the story backend: a REST base URL, a web-view URL and a Retrofit
 * RabApi bound to the REST URL. Both URLs derive from the same variant suffix, so changing that
 * suffix moves the API and the web view together.
 */
package at.orf.android.di

import at.orf.android.api.RabApi
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val rabNetworkModule = module {
    single<String>(qualifier = named("storyEndpoint")) { provideEndpoint(provideVariantEndpointSuffix()) }

    single<String>(qualifier = named("storyWebViewEndpoint")) { storyWebViewEndpoint(provideVariantEndpointSuffix()) }

    single<RabApi> { provideStoriesRestInterface(get(named("storyEndpoint")), get(), get()) }
}

/**
 * With suffix "wien" this yields ".../api/v3/wien/Frontpage", relying on the trailing slash from
 * provideEndpoint.
 */
private fun storyWebViewEndpoint(endpointSuffix: String): String =
    "${provideEndpoint(endpointSuffix)}Frontpage"

/**
 * Being private at top level, this does not clash with the same-named function in the push module.
 */
private fun provideEndpoint(endpointSuffix: String): String =
    "https://appfeeds.radio.example/RadioAppBackend/api/v3/$endpointSuffix/"

fun provideStoriesRestInterface(endpoint: String, okHttpClient: OkHttpClient, gson: Gson): RabApi =
    Retrofit.Builder()
        .baseUrl(endpoint)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(RabApi::class.java)

private fun provideVariantEndpointSuffix(): String = "wien"
