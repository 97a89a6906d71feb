package app.ui.list.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row view; binding reaches its child views through itemView.
 */
class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
