/*
 * Shows the fixed header of the highlight list. `bind` writes the highlight string resource into
 * the title view, and `create` inflates the highlight title layout.
 */
package at.orf.android.ondemand.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R

class HighlightTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * This holder carries no per-item data, so every bind writes the same text.
     */
    fun bind() {
        setTitle()
    }

    private fun setTitle() {
        itemView.findViewById<TextView?>(R.id.title)?.let {
            it.text = itemView.resources.getString(R.string.highlight)
        }
    }

    companion object {
        fun create(parent: ViewGroup): HighlightTitleViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_highlight_title, parent, false)
            return HighlightTitleViewHolder(view)
        }
    }
}
