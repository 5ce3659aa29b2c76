/*
 * Binds one traffic item to a recycled list row. bind stores the item, then three text setters
 * show or hide the street, description and district, and the icon is loaded or cleared through
 * Glide. Every view is looked up by id on each bind. The create factory inflates the row layout
 * for a given parent.
 */
package at.orf.android.traffic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.traffic.models.TrafficItem
import com.bumptech.glide.Glide

class TrafficItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var trafficItem: TrafficItem? = null

    /**
     * A null item hides all three text views and clears the icon.
     */
    fun bind(trafficItem: TrafficItem?) {
        // Stored first because the private setters below read this field, not the parameter, so
        // they must run after this assignment.
        this.trafficItem = trafficItem
        setStreet()
        setDescription()
        setDistrict()
        setIcon()
    }

    private fun setStreet() {
        // The safe-call chain treats a null item, a null street and an empty string the same way,
        // so a recycled row never keeps the previous item's street text visible.
        if (!trafficItem?.street.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.street)?.text = trafficItem?.street
            itemView.findViewById<TextView>(R.id.street)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.street)?.visibility = View.GONE
        }
    }

    private fun setDescription() {
        if (!trafficItem?.text.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.description)?.text = trafficItem?.text
            itemView.findViewById<TextView>(R.id.description)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.description)?.visibility = View.GONE
        }
    }

    private fun setDistrict() {
        if (!trafficItem?.district.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.district)?.text = trafficItem?.district
            itemView.findViewById<TextView>(R.id.district)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.district)?.visibility = View.GONE
        }
    }

    private fun setIcon() {
        // Only a non-null eventImage triggers a Glide load into the icon view; otherwise the icon,
        // and any load still pending for it, is cleared.
        trafficItem?.eventImage?.let {
            Glide.with(itemView.context).load(it).into(itemView.findViewById<ImageView>(R.id.icon))
        } ?: Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.icon))
    }

    companion object {
        /**
         * attachToRoot is false so RecyclerView adds the row itself, while the parent still
         * supplies the layout params.
         */
        fun create(parent: ViewGroup): TrafficItemViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_traffic_item,
                    parent,
                    false
                )
            return TrafficItemViewHolder(
                view
            )
        }
    }

}
