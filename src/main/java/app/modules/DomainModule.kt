package app.modules

import app.vehicle.detail.viewmodel.DetailViewModel
import app.list.VehicleListViewModel
import app.ui.login.LoginViewModel
import app.map.viewmodel.MapViewModel
import org.koin.core.module.Module

internal object DomainModule : (Module) -> Any {
  override fun invoke(p1: Module): Any {
    // each definition is a factory flagged as a view model
    p1.factory<VehicleListViewModel>(definition = VehicleUseCaseModule)
      .markAsViewModel()

    p1.factory<LoginViewModel>(definition = JourneyRepositoryBinding)
      .markAsViewModel()

    p1.factory<DetailViewModel>(definition = JourneyUseCaseModule)
      .markAsViewModel()

    p1.factory<MapViewModel>(definition = AlertUseCaseModule)
      .markAsViewModel()
    return Unit
  }
}
