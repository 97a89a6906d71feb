/*
 * Builds the OkHttp client, which logs every request and response body in full while masking
 * password query values.
 */
package app.modules

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HttpClientModule : (Scope, DefinitionParameters) -> OkHttpClient {
  /**
   * Matches a password parameter after ? or & up to the next & or whitespace;
   * ?login=a&password=xyz&mode=m is logged as ?login=a&password=██&mode=m.
   */
  private val passwordParam = Regex("([?&]password=)[^&\\s]*")

  override fun invoke(p1: Scope, p2: DefinitionParameters): OkHttpClient {
    val logger = object : HttpLoggingInterceptor.Logger {
      override fun log(message: String) {
        HttpLoggingInterceptor.Logger.DEFAULT.log(message.replace(passwordParam, "$1██"))
      }
    }
    return OkHttpClient.Builder()
      .addInterceptor(HttpLoggingInterceptor(logger).apply { level = HttpLoggingInterceptor.Level.BODY })
      .build()
  }
}
