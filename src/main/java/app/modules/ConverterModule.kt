/*
 * Koin definition for the converter that Retrofit uses to turn JSON response bodies into the model
 * types; it uses a default Gson with no custom adapters.
 */
package app.modules

import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.converter.gson.GsonConverterFactory

internal object ConverterModule : (Scope, DefinitionParameters) -> GsonConverterFactory {
  override fun invoke(p1: Scope, p2: DefinitionParameters): GsonConverterFactory {
    return GsonConverterFactory.create(Gson())
  }
}
