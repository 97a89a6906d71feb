/*
 * Lets a coroutine scope act as a Closeable, so use {} or close() stops the coroutines launched in
 * it.
 */
package app.coroutines

import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope over the given context; closing it cancels that context.
 */
class CloseableScope(private val context: CoroutineContext) : Closeable, CoroutineScope {
  override fun close() {
    // Cancels the Job held in the context; a context without a Job is left as it is.
    context.cancel()
  }

  override val coroutineContext: CoroutineContext get() = context
}
