package app.ui.login

class LoginCoroutine(private val viewModel: LoginViewModel, private val x : String, private val y : String) {

    suspend fun login() {
        viewModel.run {
            val vehicles = try {
                repository.getVehicles(x, y)
            }
            catch (t : Throwable) {
                null
            }
            if (vehicles != null) {
                loginResult.value = vehicles.type
            }
        }
    }
}
