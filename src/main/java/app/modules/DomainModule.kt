/*
 * Registers the four screen view models in a Koin module. Each is a factory, so every resolution
 * builds a fresh instance, while the repositories they receive are singles from RegisterModules.
 * setIsViewModel marks each definition so that Koin's view-model helpers can resolve it.
 */
package app.modules

import app.vehicle.detail.viewmodel.DetailViewModel
import app.list.VehicleListViewModel
import app.ui.login.LoginViewModel
import app.map.viewmodel.MapViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.module.Module

internal object DomainModule : (Module) -> Unit {
  override fun invoke(p1: Module): Unit {
    // each definition is a factory flagged as a view model
    p1.factory<VehicleListViewModel>(definition = VehicleUseCaseModule)
      .setIsViewModel()

    // The login screen's view model is built by JourneyRepositoryBinding, which injects
    // VehicleListRepository.
    p1.factory<LoginViewModel>(definition = JourneyRepositoryBinding)
      .setIsViewModel()

    p1.factory<DetailViewModel>(definition = JourneyUseCaseModule)
      .setIsViewModel()

    p1.factory<MapViewModel>(definition = AlertUseCaseModule)
      .setIsViewModel()
    return Unit
  }
}
