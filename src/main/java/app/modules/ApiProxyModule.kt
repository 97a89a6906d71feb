/*
 * Koin definition that turns the Retrofit single into a VehicleApi implementation with
 * Retrofit.create. NetworkModule keeps the result as a single, so the proxy is built once.
 */
package app.modules

import app.api.VehicleApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object ApiProxyModule : (Scope, DefinitionParameters) -> VehicleApi {
  override fun invoke(p1: Scope, p2: DefinitionParameters): VehicleApi {
    return p1.get<Retrofit>(Retrofit::class, null, null).create(
      VehicleApi::class.java
    )
  }
}
