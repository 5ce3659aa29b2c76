package at.orf.android.di

import at.orf.android.studio.StudioRepository
import at.orf.android.studio.StudioViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [StudioViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [StudioRepository]
 */
internal object StudioViewModelDefinition : Function2<Scope, ParametersHolder, StudioViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): StudioViewModel {
        // The argument's type comes from StudioViewModel's constructor, so the scope must hold a
        // StudioRepository definition without a qualifier.
        return StudioViewModel(
            studioRepository = scope.get()
        )
    }
}
