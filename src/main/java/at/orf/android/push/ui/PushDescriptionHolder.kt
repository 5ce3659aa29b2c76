/*
 * Inflates a description row and shows the given text in its title view. The view is hidden
 * entirely when the description is null.
 */
package at.orf.android.push.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R

class PushDescriptionHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): PushDescriptionHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_push_description, parent,
                false
            )
            return PushDescriptionHolder(view)
        }
    }

    /**
     * Only null hides the view, so an empty string is still shown as visible. Visibility is set on
     * every bind because a recycled holder may still carry GONE from an earlier item.
     */
    fun bind(description: String?) {
        description?.let {
            itemView.findViewById<TextView>(R.id.title)?.text = description
            itemView.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        } ?: run {
            itemView.findViewById<TextView>(R.id.title)?.visibility = View.GONE
        }
    }
}
