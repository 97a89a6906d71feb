/*
 * Loads contact, job and journey data from AlertRepository in viewModelScope and publishes the
 * results as LiveData for the map screen. Each response is sorted by its type string: error and
 * info replies go to the message stream, and data goes to the matching detail field. Failures
 * inside the repository call become the message "Error", so observers never see an exception.
 */
package app.map.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvarix.android.rapide.model.JourneyDetail
import app.ui.map.repository.AlertRepository
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class MapViewModel(private val mapRepository: AlertRepository): ViewModel() {

    /**
     * Read only through getMessage(), so observers cannot write to it.
     */
    private val messages = MutableLiveData<String>()

    val journeyDetail = MutableLiveData<JourneyDetail?>()
    var contactDetails = MutableLiveData<JourneyDetail?>()
    var jobDetails = MutableLiveData<JourneyDetail?>()
    /**
     * Built with CoroutineExceptionHandler.Key so the coroutine context treats it as the exception
     * handler. Only exceptions that escape the runCatching blocks reach it.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ErrorHandler(CoroutineExceptionHandler.Key)

    init {
        // Starts empty, which ToastMessageConsumer skips, so no toast appears when the screen
        // first observes this.
        messages.value = ""
    }

    fun getMessage(): LiveData<String> {
        return messages
    }

    /**
     * The bounds and the mode go straight to the repository. The reply fills contactDetails or
     * jobDetails by its type, and any other type is dropped.
     */
    fun getContactsOrJobsData(login: String, password: String, left: Double, top: Double, right: Double, bottom: Double, mode: String) {
        viewModelScope.launch(exceptionHandler) {
            runCatching {
                mapRepository.getContactsOrJobs(login, password, left, top, right, bottom, mode)
            }.onSuccess {
                // For these two types the server's own message text is shown.
                if (it.type == "Error" || it.type == "Info") {
                    messages.value = it.message
                } else if (it.type == "contactPushpin") {
                    contactDetails.value = it
                } else if (it.type == "jobPushpin") {
                    jobDetails.value = it
                }
            }.onFailure {
                messages.value = "Error"
            }
        }
    }

    fun getJourneyData(username: String, password: String, assetId: String, journeyDate: String) {
        viewModelScope.launch(exceptionHandler) {
            runCatching {
                mapRepository.getJourney(username, password, assetId, journeyDate)
            }.onSuccess {
                // Unlike getContactsOrJobsData, the server's message is replaced by the fixed text
                // "Error".
                if (it.type == "Error") {
                    messages.value = "Error"
                } else {
                    journeyDetail.value = it
                }
            }.onFailure {
                messages.value = "Error"
            }
        }
    }

    private class ErrorHandler(key: CoroutineContext.Key<*>): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }

    }
}
