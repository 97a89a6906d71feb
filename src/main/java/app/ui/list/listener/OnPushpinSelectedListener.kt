/*
 * Callback the list adapter invokes with the pushpin whose row was tapped.
 */
package app.ui.list.listener

import com.lorvarix.android.rapide.model.Pushpin

interface OnPushpinSelectedListener {
    fun onPushpinSelected(pushpin: Pushpin)
}
