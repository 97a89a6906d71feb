/*
 * Koin definition that assembles Retrofit from the OkHttp and Gson singles.
 */
package app.modules

import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object RetrofitModule : (Scope, DefinitionParameters) -> Retrofit {
  override fun invoke(p1: Scope, p2: DefinitionParameters): Retrofit {
    // The rapide.server.url system property overrides the default host. Retrofit requires the base
    // URL to end with a slash, because the paths in VehicleApi are relative.
    return Retrofit.Builder().baseUrl(System.getProperty("rapide.server.url", "https://www.vehicles.example/")!!)
      .addConverterFactory(p1.get(GsonConverterFactory::class, null, null))
      .client(p1.get(OkHttpClient::class, null, null))
      .build()
  }
}
