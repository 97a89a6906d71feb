/*
 * Koin definition that builds VehicleListRepositoryImpl on the shared VehicleApi. As a single in
 * RegisterModules, it is the one instance that both VehicleListViewModel and LoginViewModel
 * receive.
 */
package app.modules

import app.api.VehicleApi
import app.ui.list.repository.VehicleListRepository
import app.ui.list.repository.VehicleListRepositoryImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VehicleRepositoryModule : (Scope, DefinitionParameters) -> VehicleListRepository {
  override fun invoke(p1: Scope, p2: DefinitionParameters): VehicleListRepository {
    return VehicleListRepositoryImpl(
      p1.get(VehicleApi::class, null, null)
    )
  }
}
