/*
 * Shows a list of Stop records in a RecyclerView, one row_detail_stop row per stop. Callers fill
 * the public stops list and then call a notify method themselves, because the adapter does not
 * watch the list. On each bind it looks up four TextViews and copies the stop's start, distance,
 * stop time and address into them.
 */
package app.vehicle.detail.stops

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Stop

class StopListAdapter : RecyclerView.Adapter<StopViewHolder>(){
    /**
     * DetailLoadObserver owns the refresh cycle for this list: it clears it, refills it and then
     * notifies.
     */
    val stops = mutableListOf<Stop>()

    override fun getItemCount(): Int {
        return stops.size
    }

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        val stop = stops.get(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.txtVehStartTime).text = stop.start
            findViewById<TextView>(R.id.txtVehDistance).text = stop.distance
            findViewById<TextView>(R.id.txtVehStopTime).text = stop.stop
            findViewById<TextView>(R.id.txtVehAddress).text = stop.address
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_detail_stop,parent,false)
        return StopViewHolder(view)
    }
}
