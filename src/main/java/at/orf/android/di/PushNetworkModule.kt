/*
 * Registers Koin singletons for the push backend: a base URL and an application name, each a
 * String under its own named qualifier, plus a Retrofit PushApi. The PushApi singleton takes the
 * qualified endpoint and resolves OkHttpClient and Gson unqualified from the rest of the Koin
 * graph.
 */
package at.orf.android.di

import at.orf.android.api.PushApi
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val pushNetworkModule = module {
    single<String>(qualifier = named("pushEndpoint")) { provideEndpoint() }

    single<String>(qualifier = named("pushApplicationName")) { providePushApplicationName() }

    // The qualifier is needed because two String singletons exist here, so an unqualified String
    // lookup would not identify the endpoint.
    single<PushApi> { providePushRestInterface(get(named("pushEndpoint")), get(), get()) }
}

/**
 * Retrofit rejects a base URL that does not end in a slash, which both provided endpoints satisfy.
 */
fun providePushRestInterface(endpoint: String, okHttpClient: OkHttpClient, gson: Gson): PushApi =
    Retrofit.Builder()
        .baseUrl(endpoint)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(PushApi::class.java)

private fun provideEndpoint(): String = "https://appfeeds.radio.example/Push.WebApi/"

private fun providePushApplicationName(): String = "wien.radio.example"
