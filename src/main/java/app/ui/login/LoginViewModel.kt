package app.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ui.list.repository.VehicleListRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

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

}
