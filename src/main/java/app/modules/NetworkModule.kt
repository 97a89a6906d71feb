/*
 * Registers the networking chain as Koin singles. The OkHttp client and the Gson converter feed
 * Retrofit, and Retrofit yields the VehicleApi proxy. Singles are built on first use, so the order
 * of declaration here does not matter.
 */
package app.modules

import app.api.VehicleApi
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkModule : (Module) -> Unit {
  override fun invoke(p1: Module): Unit {
    p1.single<OkHttpClient>(definition = HttpClientModule)

    p1.single<GsonConverterFactory>(definition = ConverterModule)

    p1.single<Retrofit>(definition = RetrofitModule)

    p1.single<VehicleApi>(definition = ApiProxyModule)
    return Unit
  }
}
