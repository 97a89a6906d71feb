/*
 * Turns each errorMessage value into UI on the detail fragment. The exact string "Error" shows a
 * long toast, starts LoginActivity and finishes the host activity, so any failed fetch or alert
 * sends the user back to login. Any other non-empty string, such as a sendAlert reply, appears in
 * a dialog titled with veh_alert. The initial empty string does nothing.
 */
package app.vehicle.detail.viewmodel

import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.ui.detail.DetailFragment
import com.lorvarix.android.rapide.ui.login.LoginActivity

class VehicleErrorObserver(private val fragment: DetailFragment): Observer<String> {
    override fun onChanged(value: String) {
        // This is the literal that getData and sendAlert set on failure.
        if(value == "Error"){
            fragment.apply {
                val aLongToast = Toast.makeText(
                    context,
                    R.string.gen_errorLoading,
                    Toast.LENGTH_LONG

                )
                aLongToast.show()
                startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )

                // activity?. skips finish when the fragment has no host activity.
                activity?.finish()

            }
        }
        else{
            // This braceless if governs the whole apply block below.
            if(!TextUtils.isEmpty(value))
            fragment.apply {

                // context?.let skips the dialog when the fragment has no context.
                context?.let {
                    val title = getString(R.string.veh_alert)
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(title)
                    builder.setMessage(value)
                    builder.show()
                }
            }


        }
    }
}
