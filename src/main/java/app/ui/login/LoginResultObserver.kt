/*
 * Reacts to each login result string. "Error" shows an alert. Any other non-empty value saves the
 * typed username and password to the activity's prefs, opens MainActivity and finishes the login
 * screen. Null or empty values, such as an initial empty string, do nothing.
 */
package app.ui.login

import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.ui.MainActivity
import com.lorvarix.android.rapide.ui.login.LoginActivity

class LoginResultObserver<T>(private val activity: LoginActivity) : Observer<T> {
    override fun onChanged(loginResult: T) {
        // The cast assumes T is a String; any other type throws ClassCastException.
        val loginResultValue = loginResult as String?
        when {
            "Error" == loginResultValue -> AlertDialog.Builder(activity).apply {
                setTitle(R.string.gen_error)
                setMessage(R.string.gen_errLogin)
                show()
            }
            !TextUtils.isEmpty(loginResultValue) -> {
                activity.prefs.edit().putString("paramLogin", activity.findViewById<AppCompatEditText>(R.id.txt_loginUsrName).text.toString()).apply()
                activity.prefs.edit().putString("paramPwd", activity.findViewById<AppCompatEditText>(R.id.txt_loginUsrPwd).text.toString()).apply()
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }
    }
}
