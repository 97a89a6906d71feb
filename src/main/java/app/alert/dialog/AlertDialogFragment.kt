package app.alert.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.lorvarix.android.rapide.R

/**
 * Lets the user enter an alert and hands it to listener.onSave; the dialog closes on Cancel or
 * after a successful save.
 */
class AlertDialogFragment : DialogFragment() {

    /**
     * The fragment that shows this dialog on its child fragment manager. It is looked up rather
     * than passed in, so the fragment manager can recreate the dialog with no arguments.
     */
    private val listener: AlertListener
        get() = requireParentFragment() as AlertListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertDialogBuilder = AlertDialog.Builder(requireContext())

        val dialogView = View.inflate(requireContext(), R.layout.dialog_alert, null)
        dialogView.findViewById<Button>(R.id.btn_alertCancel).apply {
            setOnClickListener {
                dismiss()
            }
        }
        dialogView.findViewById<Button>(R.id.btn_alertSave).apply {
            setOnClickListener {
                val mobile = dialogView.findViewById<AppCompatEditText>(R.id.txt_alertMobile).text.toString()
                val email = dialogView.findViewById<AppCompatEditText>(R.id.txt_alertEmail).text.toString()
                // The entered number is scaled to minutes when hours or days are picked: 3 hours
                // gives 180, 2 days gives 2880. Without a number, the dialog stays open.
                var time = dialogView.findViewById<AppCompatEditText>(R.id.txt_alertTime).text.toString().toIntOrNull() ?: return@setOnClickListener
                dialogView.findViewById<RadioButton>(R.id.radio_alertHours).apply {
                    if (isChecked) time *= 60
                }
                dialogView.findViewById<RadioButton>(R.id.radio_alertDays).apply {
                    if (isChecked) time *= 1440
                }

                // Saving needs a mobile number or an email. With both empty, the dialog stays open
                // and nothing is sent.
                if (!TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(email)) {
                    listener.onSave(time, mobile, email)
                    dismiss()
                }
            }
        }

        alertDialogBuilder.setView(dialogView)
        return alertDialogBuilder.create()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
