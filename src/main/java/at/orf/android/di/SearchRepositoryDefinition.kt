package at.orf.android.di

import at.orf.android.api.RadioApi
import at.orf.android.search.repository.SearchRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [SearchRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [RadioApi]
 */
internal object SearchRepositoryDefinition : Function2<Scope, ParametersHolder, SearchRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SearchRepository {
        // Uses the same unqualified RadioApi lookup as HighlightRepositoryDefinition, so both
        // repositories depend on one RadioApi definition.
        return SearchRepository(
            radioApi = scope.get()
        )
    }
}
