/*
 * Shows pushpins in a RecyclerView, where a pushpin with a non-empty group name becomes a header
 * row and any other pushpin a full vehicle row. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it and attaches a tap handler that
 * reads pushpins and listener back from this adapter. setItems replaces the whole list.
 */
package app.ui.list.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.listener.OnPushpinSelectedListener
import com.lorvarix.android.rapide.R
import com.lorvarix.android.rapide.model.Pushpin
import kotlinx.android.synthetic.main.row_vehicle.view.*
import java.util.Locale

class VehicleListAdapter : RecyclerView.Adapter<VehicleViewHolder>() {

    val pushpins : MutableList<Pushpin> = mutableListOf()
    var listener : OnPushpinSelectedListener? = null

    // Pushpins carrying a group name are shown as headers (view type 0)
    override fun getItemViewType(position: Int): Int {
        return if (!TextUtils.isEmpty(pushpins[position].groupName)) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        // Type 1 gets the vehicle row layout; any other type, which here means type 0, gets the
        // header layout.
        return VehicleViewHolder(LayoutInflater.from(parent.context).inflate(if (viewType == 1) R.layout.row_vehicle else R.layout.row_vehicle_header, parent, false))
    }

    override fun getItemCount() = pushpins.size

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val pushpin = pushpins[position]
        if (!TextUtils.isEmpty(pushpin.groupName)) {
            holder.itemView.txtReg.text = pushpin.groupName
        }
        else {
            holder.itemView.txtReg.text = pushpin.title
            holder.itemView.txtDriver.text = pushpin.subTitle
            holder.itemView.txtDate.text = pushpin.date
            holder.itemView.txtSpeed.text = pushpin.speed
            holder.itemView.txtAddress.text = pushpin.address

            // Map the icon file name to a drawable resource, falling back to the blue circle
            val imageResId = holder.itemView.resources.getIdentifier(pushpin.icon.toLowerCase(Locale.UK).replace(".gif", "").replace(' ', '_').replace('-', '_'), "drawable", "com.lorvarix.android.rapide")
            holder.itemView.icon.setImageResource(if (imageResId == 0) R.drawable.location_circle_blue else imageResId)
        }
        // The handler keeps the position from bind time, so rows must be rebound after the list
        // changes or a tap can reach the wrong pushpin.
        holder.itemView.setOnClickListener(ItemClickListener(this, position))
    }

    fun setItems(newItems: List<Pushpin>, listener : OnPushpinSelectedListener) {
        this.pushpins.clear()
        this.pushpins.addAll(newItems)

        notifyDataSetChanged()

        // Handlers read adapter.listener only when tapped, so setting it after the notify still
        // reaches every row.
        this.listener = listener
    }

}
