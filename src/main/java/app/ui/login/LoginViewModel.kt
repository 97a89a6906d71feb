/*
 * Holds login state for the screen. doLoginAttempt launches a LoginCoroutine in viewModelScope,
 * and that coroutine writes the outcome into loginResult for observers. loginResult starts as an
 * empty string, so LoginResultObserver ignores it until a real result arrives. Uncaught coroutine
 * exceptions go to exceptionHandler, which only prints the stack trace.
 */
package app.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.list.repository.VehicleListRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LoginViewModel(val repository: VehicleListRepository) : ViewModel() {

    class CoroutineErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

    val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler)
    val loginResult = MutableLiveData<String?>()

    init {
        loginResult.value = ""
    }

    fun doLoginAttempt(email: String, password: String) {
        viewModelScope.launch(exceptionHandler) { LoginCoroutine(this@LoginViewModel, email, password).login() }
    }

}
