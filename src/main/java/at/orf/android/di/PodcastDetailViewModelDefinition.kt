package at.orf.android.di

import at.orf.android.podcasts.repository.PodcastRepository
import at.orf.android.podcasts.ui.PodcastDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PodcastDetailViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [PodcastRepository]
 */
internal object PodcastDetailViewModelDefinition : Function2<Scope, ParametersHolder, PodcastDetailViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PodcastDetailViewModel {
        // Same PodcastRepository lookup as PodcastsViewModelDefinition; the type is inferred from
        // the podcastRepository parameter, not written out here.
        return PodcastDetailViewModel(
            podcastRepository = scope.get()
        )
    }
}
