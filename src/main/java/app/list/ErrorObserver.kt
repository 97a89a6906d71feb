/*
 * Reacts to an error value for a ListFragment: only the exact string "Error" acts, showing a long
 * toast, opening LoginActivity and finishing the host activity.
 */
package app.list

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.ui.list.ListFragment
import com.lorvarix.android.rapide.ui.login.LoginActivity

class ErrorObserver<T>(private val fragment: ListFragment) : Observer<T> {
    override fun onChanged(t: T) {
        // Null or any other text does nothing.
        val error = t as String?
        if (error == "Error") {
            Toast.makeText(fragment.context, R.string.gen_errorLoading, Toast.LENGTH_LONG).show()
            fragment.startActivity(
                Intent(
                    fragment.context,
                    LoginActivity::class.java
                )
            )
            // If the fragment has no activity, the finish is skipped.
            fragment.activity?.finish()
        }
    }
}
