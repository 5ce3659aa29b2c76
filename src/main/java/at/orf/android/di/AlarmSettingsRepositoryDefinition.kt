package at.orf.android.di

import android.content.SharedPreferences
import at.orf.android.alarm.repository.AlarmSettingsRepository
import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [AlarmSettingsRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [Gson]
 * - [SharedPreferences]
 */
internal object AlarmSettingsRepositoryDefinition : Function2<Scope, ParametersHolder, AlarmSettingsRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlarmSettingsRepository {
        // Uses the same unqualified Gson and SharedPreferences lookups as
        // SettingsRepositoryDefinition, so both repositories are built from the same definitions.
        return AlarmSettingsRepository(
            gson = scope.get(),
            sharedPreferences = scope.get()
        )
    }
}
