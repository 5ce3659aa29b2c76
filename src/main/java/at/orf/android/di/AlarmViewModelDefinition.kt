package at.orf.android.di

import at.orf.android.alarm.repository.AlarmSettingsRepository
import at.orf.android.alarm.ui.AlarmViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [AlarmViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [AlarmSettingsRepository]
 */
internal object AlarmViewModelDefinition : Function2<Scope, ParametersHolder, AlarmViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlarmViewModel {
        // If no AlarmSettingsRepository definition can be resolved from this scope, scope.get()
        // throws and no view model is built.
        return AlarmViewModel(
            alarmSettingsRepository = scope.get()
        )
    }
}
