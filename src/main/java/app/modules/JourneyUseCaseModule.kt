/*
 * Koin definition for DetailViewModel that injects the VehicleDetailRepository single.
 * DomainModule wraps it in a view-model factory, so each request builds a fresh view model.
 */
package app.modules

import app.vehicle.detail.viewmodel.DetailViewModel
import app.detail.repository.VehicleDetailRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object JourneyUseCaseModule : (Scope, DefinitionParameters) -> DetailViewModel {
  override fun invoke(p1: Scope, p2: DefinitionParameters): DetailViewModel {
    return DetailViewModel(p1.get(VehicleDetailRepository::class, null, null))
  }
}
