/*
 * Koin definition that builds LoginViewModel with the VehicleListRepository single; DomainModule
 * registers it as a view-model factory.
 */
package app.modules

import app.ui.list.repository.VehicleListRepository
import app.ui.login.LoginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object JourneyRepositoryBinding : (Scope, DefinitionParameters) -> LoginViewModel {
  override fun invoke(p1: Scope, p2: DefinitionParameters): LoginViewModel {
    return LoginViewModel(p1.get(VehicleListRepository::class, null, null))
  }
}
