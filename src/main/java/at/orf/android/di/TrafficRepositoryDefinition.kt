package at.orf.android.di

import at.orf.android.api.RabApi
import at.orf.android.traffic.repository.TrafficRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Internal definition for creating [TrafficRepository] instances via Koin.
 * 
 * Retrieves required dependencies from the Koin scope:
 * - [RabApi]
 */
internal object TrafficRepositoryDefinition : Function2<Scope, ParametersHolder, TrafficRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TrafficRepository {
        // rabApi is resolved by its inferred type RabApi; Koin throws if the scope cannot supply
        // one.
        return TrafficRepository(
            rabApi = scope.get()
        )
    }
}
