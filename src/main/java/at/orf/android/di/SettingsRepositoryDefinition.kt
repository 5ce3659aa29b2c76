package at.orf.android.di

import android.content.SharedPreferences
import at.orf.android.settings.repository.SettingsRepository
import com.google.gson.Gson
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [SettingsRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [Gson]
 * - [SharedPreferences]
 */
internal object SettingsRepositoryDefinition : Function2<Scope, ParametersHolder, SettingsRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SettingsRepository {
        // Gson and SharedPreferences are fetched separately by type, in argument order; a failure
        // on either aborts construction before SettingsRepository exists.
        return SettingsRepository(
            gson = scope.get(),
            sharedPreferences = scope.get()
        )
    }
}
