package at.orf.android.di

import at.orf.android.api.PushApi
import at.orf.android.push.repositories.PushRepository
import at.orf.android.push.repositories.TokenIdentifierRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [PushRepository] instances via Koin.
 *
 * Retrieves required dependencies from the Koin scope:
 * - [String] named "pushApplicationName"
 * - [PushApi]
 * - [TokenIdentifierRepository]
 */
internal object PushRepositoryDefinition : Function2<Scope, ParametersHolder, PushRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PushRepository {
        // The qualifier makes Koin match only a String registered under exactly
        // "pushApplicationName"; an unnamed String definition does not satisfy it, and the lookup
        // throws.
        return PushRepository(
            applicationName = scope.get(named("pushApplicationName")),
            api = scope.get(),
            repository = scope.get()
        )
    }
}
