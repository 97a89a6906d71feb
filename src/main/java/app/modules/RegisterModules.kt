/*
 * Registers the app-level singles in a Koin module: the Component, the three repositories built on
 * VehicleApi, and SharedPreferences. Every view-model factory in DomainModule therefore gets the
 * same repository instance. NetworkModule must also be loaded, or the repositories cannot resolve
 * VehicleApi.
 */
package app.modules

import app.detail.repository.VehicleDetailRepository
import app.di.Component
import app.ui.map.repository.AlertRepository
import app.ui.list.repository.VehicleListRepository
import android.content.SharedPreferences
import org.koin.core.module.Module

internal object RegisterModules : (Module) -> Unit {
  override fun invoke(p1: Module): Unit {
    p1.apply {
      single<Component>(definition = AppContextModule)

      single<VehicleListRepository>(definition = VehicleRepositoryModule)

      single<VehicleDetailRepository>(definition = JourneyRepositoryModule)

      single<AlertRepository>(definition = AlertRepositoryModule)

      single<SharedPreferences>(definition = SharedPrefsModule)
    }
    return Unit
  }
}
