package app.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.list.repository.VehicleListRepository
import com.lorvarix.android.rapide.model.Pushpin
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VehicleListViewModel(private val repository: VehicleListRepository): ViewModel() {

    val errorMessage = MutableLiveData<String>()
    val errorMessages: LiveData<String>
        get() = errorMessage
    
    val pushpins = MutableLiveData<List<Pushpin>>()
    
    /**
     * Keyed by CoroutineExceptionHandler so the coroutine context treats it as the exception
     * handler.
     */
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)
    /**
     * Polling continues only while this is true and the scope is active.
     */
    var polling: Boolean = true
    /**
     * The poll that getData started last; null until the first call. A new call cancels it, so
     * only one poll runs at a time.
     */
    var job: Job? = null
        private set

    init {
        // Starts empty so ErrorObserver does nothing before the first poll.
        errorMessage.value = ""
    }

    fun getData(login: String, password: String, interval: Long) {

        polling = true

        job?.cancel()
        job = viewModelScope.launch(exceptionHandler) {
            while (isActive && polling) {
                // A 500 ms head delay plus an interval - 500 tail spaces polls about interval ms
                // apart plus request time. For example, 30000 waits 500, then 29500.
                delay(500)

                val vehicles = runCatching {
                    repository.getVehicles(login, password)
                }
                // A poll cancelled during its request ends here, its failure not taken for an error.
                ensureActive()

                if (vehicles.isSuccess) {

                    val resVehicles = vehicles.getOrThrow()

                    // Failure arrives either as type "Error" or as a thrown exception, and both
                    // set the same marker.
                    if (resVehicles.type == "Error") {
                        errorMessage.value = "Error"
                    } else {
                        // Groups are flattened: a header Pushpin holding only groupName, followed
                        // by that group's vehicles. Null data gives an empty list.
                        val resPushpins = ArrayList<Pushpin>()
                        resVehicles.data?.forEach {
                            //Add group name
                            val group = Pushpin(groupName = it.groupName)
                            resPushpins.add(group)
                            //Add all group vehicles
                            resPushpins.addAll(it.pushpins)
                        }

                        pushpins.value = resPushpins
                    }
                }

                if (vehicles.isFailure) errorMessage.value = "Error"

                delay(interval - 500)
            }
        }
    }
}
