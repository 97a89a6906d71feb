/*
 * Receives a saved alert: time in minutes, mobile number and email.
 */
package app.alert.dialog

interface AlertListener {
    fun onSave(time: Int, mobile: String, email: String)
}
