/*
 * Forwards a row tap to the adapter's listener with the pushpin at the captured position, only
 * when a listener is set and that pushpin's id is non-empty.
 */
package app.ui.list.adapter

import android.text.TextUtils
import android.view.View
import app.ui.list.listener.OnPushpinSelectedListener

class ItemClickListener(private val adapter : VehicleListAdapter, private val position : Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (adapter.listener != null && !TextUtils.isEmpty(adapter.pushpins[position].id)) {
            (adapter.listener as OnPushpinSelectedListener).onPushpinSelected(adapter.pushpins[position])
        }
    }
}
