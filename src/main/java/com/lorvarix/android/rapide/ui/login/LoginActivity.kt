/*
 * Login screen that clears the stored vehicle selection, fills in the saved credentials and tries
 * a silent login when both are present. Its two buttons go through LoginActionListener with codes
 * 0 and 1, which call back into this activity. attemptLogin checks that both fields are filled and
 * then hands them to LoginViewModel. The outcome arrives through loginResult and is handled by
 * LoginResultObserver.
 */
package com.lorvarix.android.rapide.ui.login

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import com.lorvarix.android.rapide.R
import app.ui.login.LoginResultObserver
import app.ui.login.LoginViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import unnamed.LoginActionListener

class LoginActivity : AppCompatActivity() {

    companion object {
        const val INITIAL_VALUE: Int = 0
    }

    val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<SharedPreferences>() }
    private val viewModel: LoginViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<LoginViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Both keys are reset each time the screen is created, so a vehicle chosen in an earlier
        // session does not carry over.
        prefs.edit().putString("Vehicle", "").apply()
        prefs.edit().putString("VehicleId", "").apply()


        // load in previous username/pwd values
        findViewById<AppCompatEditText>(R.id.txt_loginUsrName).setText(prefs.getString("paramLogin", ""))
        findViewById<AppCompatEditText>(R.id.txt_loginUsrPwd).setText(prefs.getString("paramPwd", ""))
        // if prev values loaded then go for a login attempt
        attemptLogin(false)

        // hook forgot password button up
        findViewById<Button>(R.id.btn_loginForgot).setOnClickListener(LoginActionListener(0, this))
        // hook up Login button
        findViewById<Button>(R.id.btn_login).setOnClickListener(LoginActionListener(1, this))

        // LiveData gives an observer the latest value once it becomes active, so a result from the
        // earlier attemptLogin call still reaches it.
        viewModel.loginResult.observe(this, LoginResultObserver(this))

    }

    /**
     * Pass false for the silent attempt at startup. For example, a saved username with an empty
     * password then simply returns, with no dialog.
     */
    fun attemptLogin(showErrorIfBlank: Boolean) {

        val emailEditText = findViewById<AppCompatEditText>(R.id.txt_loginUsrName)
        // isEmpty is true for null or zero-length text only, so a field holding only spaces passes
        // this check.
        if (TextUtils.isEmpty(emailEditText.text)) {
            if (showErrorIfBlank) {
                doLoginError()
            }
            return
        }

        val pwdEditText = findViewById<AppCompatEditText>(R.id.txt_loginUsrPwd)
        if (TextUtils.isEmpty(pwdEditText.text)) {
            if (showErrorIfBlank) {
                doLoginError()
            }
            return
        }

        doLoginAttempt(emailEditText.text.toString(), pwdEditText.text.toString())

    }

    private fun doLoginAttempt(email: String, password: String) {
        viewModel.doLoginAttempt(email, password)
    }

    /**
     * The same dialog is shown whether the username or the password is blank.
     */
    private fun doLoginError() {
        val alertBuilder = AlertDialog.Builder(this@LoginActivity)
        alertBuilder.setTitle(R.string.gen_error)
        alertBuilder.setMessage(R.string.log_blank)
        alertBuilder.show()
    }

}
