/*
 * Runs one login attempt by fetching vehicles with the given credentials and publishing the
 * result's type to loginResult; if the fetch throws, loginResult is left unchanged.
 */
package app.ui.login

class LoginCoroutine(private val viewModel: LoginViewModel, private val login : String, private val password : String) {

    suspend fun login() {
        viewModel.run {
            val vehicles = try {
                repository.getVehicles(login, password)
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
