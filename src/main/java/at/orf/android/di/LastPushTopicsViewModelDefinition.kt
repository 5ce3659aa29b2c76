package at.orf.android.di

import at.orf.android.push.repositories.PushRepository
import at.orf.android.push.ui.LastPushTopicsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [LastPushTopicsViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [PushRepository]
 */
internal object LastPushTopicsViewModelDefinition : Function2<Scope, ParametersHolder, LastPushTopicsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LastPushTopicsViewModel {
        // Any failure while resolving PushRepository or its own dependencies surfaces from this
        // scope.get() call as an exception.
        return LastPushTopicsViewModel(
            pushRepository = scope.get()
        )
    }
}
