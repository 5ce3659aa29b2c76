package at.orf.android.di

import at.orf.android.api.RadioApi
import at.orf.android.ondemand.repository.HighlightRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [HighlightRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [RadioApi]
 */
internal object HighlightRepositoryDefinition : Function2<Scope, ParametersHolder, HighlightRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HighlightRepository {
        // RadioApi is requested without a qualifier; a RadioApi registered only under a name would
        // not be found here.
        return HighlightRepository(
            api = scope.get()
        )
    }
}
