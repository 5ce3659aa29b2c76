package at.orf.android.di

import android.content.SharedPreferences
import at.orf.android.api.RabApi
import at.orf.android.podcasts.repository.PodcastRepository
import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PodcastRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [RabApi]
 * - [Gson]
 * - [SharedPreferences]
 */
internal object PodcastRepositoryDefinition : Function2<Scope, ParametersHolder, PodcastRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PodcastRepository {
        // Arguments resolve left to right: RabApi, then Gson, then SharedPreferences; the first
        // missing definition throws and the later lookups never run.
        return PodcastRepository(
            rabApi = scope.get(),
            gson = scope.get(),
            sharedPreferences = scope.get()
        )
    }
}
