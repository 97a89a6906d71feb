/*
 * Coroutine exception handler that only prints the stack trace, so a failed coroutine just ends.
 * Coroutines find it only when the key passed in is CoroutineExceptionHandler's.
 */
package app.list

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        exception.printStackTrace()
    }
}
