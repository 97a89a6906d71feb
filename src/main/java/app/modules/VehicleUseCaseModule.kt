/*
 * Koin definition for VehicleListViewModel that injects the VehicleListRepository single;
 * DomainModule registers it as a view-model factory.
 */
package app.modules

import app.list.VehicleListViewModel
import app.ui.list.repository.VehicleListRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object VehicleUseCaseModule : (Scope, DefinitionParameters) -> VehicleListViewModel {
  override fun invoke(p1: Scope, p2: DefinitionParameters): VehicleListViewModel {
    return VehicleListViewModel(p1.get(VehicleListRepository::class, null, null))
  }
}
