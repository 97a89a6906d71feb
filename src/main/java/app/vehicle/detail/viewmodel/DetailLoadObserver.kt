/*
 * Applies a loaded Detail to DetailFragment's view. It shows the journey date, writes the start
 * address and a two-line distance and speed summary, and swaps in the new stops. Last, it asks the
 * activity to rebuild its options menu. requireView throws when the fragment has no view, so the
 * value must be delivered while that view exists.
 */
package app.vehicle.detail.viewmodel

import android.widget.TextView
import androidx.lifecycle.Observer
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Detail
import com.lorvarix.android.rapide.ui.detail.DetailFragment

class DetailLoadObserver(val fragment: DetailFragment) : Observer<Detail>{

    override fun onChanged(value: Detail) {
        fragment.apply {
            requireView().findViewById<TextView>(R.id.txtJourneyDate).apply {
                visibility = TextView.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.txtJourneyDate).apply {
                // dateFormatted comes from the fragment, not from the Detail value.
                text = getString(R.string.veh_date) + " " + dateFormatted
            }

            requireView().findViewById<TextView>(R.id.t_header).apply {
                text = value.data.startAddress
            }

            requireView().findViewById<TextView>(R.id.t_summary).apply {
                // The line break puts total distance and max speed on separate lines, each after
                // its label string.
                text = getString(R.string.veh_total_dist) + " " + value.data.totalDistance +
                        " \n" + getString(R.string.veh_max_speed) + " " + value.data.maxSpeed
            }

            detailAdapter.apply {
                // Clearing and then adding all stops replaces the list wholesale.
                // notifyDataSetChanged redraws every row because no per-item diff is computed.
                stops.clear()
                stops.addAll(value.data.stops)
                notifyDataSetChanged()
            }


            activity?.invalidateOptionsMenu()

        }
    }

}
