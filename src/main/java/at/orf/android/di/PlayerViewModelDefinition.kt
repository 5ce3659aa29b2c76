package at.orf.android.di

import android.content.SharedPreferences
import at.orf.android.player.PlayerViewModel
import at.orf.android.service.common.MediaSessionConnection
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PlayerViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [MediaSessionConnection]
 * - [SharedPreferences]
 */
internal object PlayerViewModelDefinition : Function2<Scope, ParametersHolder, PlayerViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerViewModel {
        // Both arguments are resolved by type with no qualifier, so SharedPreferences comes from
        // whatever unnamed SharedPreferences definition the scope holds.
        return PlayerViewModel(
            mediaSessionConnection = scope.get(),
            sharedPreferences = scope.get()
        )
    }
}
