package at.orf.android.di

import at.orf.android.podcasts.repository.PodcastRepository
import at.orf.android.podcasts.ui.PodcastsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PodcastsViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [PodcastRepository]
 */
internal object PodcastsViewModelDefinition : Function2<Scope, ParametersHolder, PodcastsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PodcastsViewModel {
        // PodcastRepository is resolved from the scope on each invocation; a missing definition
        // makes scope.get() throw here.
        return PodcastsViewModel(
            podcastRepository = scope.get()
        )
    }
}
