package at.orf.android.di

import at.orf.android.push.repositories.PushRepository
import at.orf.android.push.ui.PushViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PushViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [PushRepository]
 */
internal object PushViewModelDefinition : Function2<Scope, ParametersHolder, PushViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PushViewModel {
        // Uses the same type lookup as LastPushTopicsViewModel, so both view models receive
        // whatever PushRepository the scope resolves.
        return PushViewModel(
            pushRepository = scope.get()
        )
    }
}
