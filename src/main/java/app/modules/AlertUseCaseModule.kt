/*
 * Koin definition for MapViewModel that injects the AlertRepository single. DomainModule registers
 * it as a view-model factory, so each request builds a new view model.
 */
package app.modules

import app.map.viewmodel.MapViewModel
import app.ui.map.repository.AlertRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AlertUseCaseModule : (Scope, DefinitionParameters) -> MapViewModel {
  override fun invoke(p1: Scope, p2: DefinitionParameters): MapViewModel {
    return MapViewModel(p1.get(AlertRepository::class, null, null))
  }
}
