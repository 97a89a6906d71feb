/*
 * Koin definition that opens the app's private preferences file under the fixed name below, kept
 * as a single by RegisterModules.
 */
package app.modules

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SharedPrefsModule : (Scope, DefinitionParameters) -> SharedPreferences {
  override fun invoke(p1: Scope, p2: DefinitionParameters): SharedPreferences {
    // Context resolves only when Koin was started with androidContext(). Any failure here is
    // rethrown as MissingAndroidContextException carrying that hint.
    val context: Context = try {
      p1.get(Context::class, null, null)
    } catch (e: Exception) {
      throw MissingAndroidContextException("Can't resolve Context instance. " +
        "Please use androidContext() function in your KoinApplication configuration.")
    }

    return context.getSharedPreferences("LorvarixRapideParameters", Context.MODE_PRIVATE)
  }
}
