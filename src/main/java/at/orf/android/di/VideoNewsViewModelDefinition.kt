package at.orf.android.di

import at.orf.android.videonews.repository.VideoNewsRepository
import at.orf.android.videonews.ui.VideoNewsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [VideoNewsViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [VideoNewsRepository]
 */
internal object VideoNewsViewModelDefinition : Function2<Scope, ParametersHolder, VideoNewsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoNewsViewModel {
        // Named arguments keep this call valid if the constructor reorders its parameters;
        // renaming videoNewsRepository would break compilation here.
        return VideoNewsViewModel(
            videoNewsRepository = scope.get()
        )
    }
}
