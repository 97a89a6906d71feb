/*
 * Plain holder for one stop row; each bind looks up its TextViews through itemView.
 */
package app.vehicle.detail.stops

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class StopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
