/*
 * Koin definition that builds VehicleDetailRepositoryImpl on the shared VehicleApi.
 * RegisterModules keeps it as a single, so every DetailViewModel from JourneyUseCaseModule reuses
 * one repository.
 */
package app.modules

import app.api.VehicleApi
import app.detail.repository.VehicleDetailRepository
import app.detail.repository.VehicleDetailRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object JourneyRepositoryModule : (Scope, DefinitionParameters) -> VehicleDetailRepository {
  override fun invoke(p1: Scope, p2: DefinitionParameters): VehicleDetailRepository {
    return VehicleDetailRepositoryImpl(
      p1.get(VehicleApi::class, null, null)
    )
  }
}
