/*
 * Observer that shows each non-empty string value as a short toast over the map fragment's
 * activity.
 */
package app.map.viewmodel

import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.ui.map.MapFragment

@Suppress("UNCHECKED_CAST")
class ToastMessageConsumer<T>(private val mapFragment: MapFragment) : Observer<T> {
    override fun onChanged(value: T) {
        // The value must be a String, or this cast throws.
        val msg = value as String

            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(mapFragment.requireActivity(),msg,Toast.LENGTH_SHORT).show()
            }
    }
}
