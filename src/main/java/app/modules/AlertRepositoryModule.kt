/*
 * Koin definition that builds AlertRepositoryImpl on the VehicleApi single from NetworkModule.
 * RegisterModules keeps it as a single, so one repository is shared by every MapViewModel.
 */
package app.modules

import app.api.VehicleApi
import app.ui.map.repository.AlertRepository
import app.ui.map.repository.AlertRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AlertRepositoryModule : (Scope, DefinitionParameters) -> AlertRepository {
  override fun invoke(p1: Scope, p2: DefinitionParameters): AlertRepository {
    return AlertRepositoryImpl(
      p1.get(VehicleApi::class, null, null)
    )
  }
}
