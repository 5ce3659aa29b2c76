package at.orf.android.di

import at.orf.android.sleeptimer.SleepTimerRepository
import at.orf.android.sleeptimer.SleepTimerViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [SleepTimerViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [SleepTimerRepository]
 */
internal object SleepTimerViewModelDefinition : Function2<Scope, ParametersHolder, SleepTimerViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SleepTimerViewModel {
        // The type to fetch is inferred from the constructor parameter, so changing that type
        // changes which definition Koin must provide.
        return SleepTimerViewModel(
            sleepTimerRepository = scope.get()
        )
    }
}
