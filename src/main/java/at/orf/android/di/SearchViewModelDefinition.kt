package at.orf.android.di

import at.orf.android.search.repository.SearchRepository
import at.orf.android.search.ui.SearchViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [SearchViewModel] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [SearchRepository]
 */
internal object SearchViewModelDefinition : Function2<Scope, ParametersHolder, SearchViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SearchViewModel {
        // The lookup uses no qualifier, so it matches only a SearchRepository definition
        // registered without a name.
        return SearchViewModel(
            searchRepository = scope.get()
        )
    }
}
