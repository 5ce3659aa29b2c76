package at.orf.android.di

import at.orf.android.ondemand.repository.BroadcastRepository
import at.orf.android.ondemand.repository.HighlightRepository
import at.orf.android.ondemand.ui.OnDemandViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [OnDemandViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [BroadcastRepository]
 * - [HighlightRepository]
 */
internal object OnDemandViewModelDefinition : Function2<Scope, ParametersHolder, OnDemandViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OnDemandViewModel {
        // Two independent lookups by type; if either BroadcastRepository or HighlightRepository
        // has no definition in this scope, creation fails and no view model is returned.
        return OnDemandViewModel(
            broadcastRepository = scope.get(),
            highlightRepository = scope.get()
        )
    }
}
