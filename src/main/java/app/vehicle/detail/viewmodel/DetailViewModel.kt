/*
 * Holds the repository and the LiveData that the detail screen observes. The getData and sendAlert
 * extensions write errorMessage, and errorMessages exposes it read-only. detailData carries
 * fetched details. ErrorLogger is a coroutine exception handler that only prints stack traces.
 */
package app.vehicle.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.detail.repository.VehicleDetailRepository
import com.lorvarix.android.rapide.model.Detail
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DetailViewModel(
    internal val vehicleDetailRepository: VehicleDetailRepository
) : ViewModel() {

    /**
     * Starts as an empty string, so VehicleErrorObserver's empty check ignores the first delivery.
     */
    internal val errorMessage = MutableLiveData<String>().apply { value = ""  }

    val errorMessages : LiveData<String> = errorMessage

    val detailData = MutableLiveData<Detail>()
    /**
     * Registered under the CoroutineExceptionHandler key, so adding it to a context makes it that
     * context's exception handler.
     */
    internal val exceptionHandler = ErrorLogger(CoroutineExceptionHandler)

    class ErrorLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler{
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
