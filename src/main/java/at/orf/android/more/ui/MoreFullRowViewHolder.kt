/*
 * Holds one full-width menu row: bind shows the item's title underlined, and a tap anywhere on the
 * row passes the bound item to the callback given at creation.
 */
package at.orf.android.more.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.more.models.MoreMenuItem

class MoreFullRowViewHolder(view: View, private val clickCallback: (moreMenuItem: MoreMenuItem) -> Unit) : RecyclerView.ViewHolder(view) {

    /**
     * Set by bind before the row is shown; the click listener reads it at tap time, so a recycled
     * holder reports the item it was last bound to.
     */
    private lateinit var moreMenuItem: MoreMenuItem

    init {
        itemView.setOnClickListener {
            clickCallback.invoke(moreMenuItem)
        }
    }

    fun bind(moreMenuItem: MoreMenuItem) {
        this.moreMenuItem = moreMenuItem
        setTitle()
    }

    private fun setTitle() {
        itemView.findViewById<TextView?>(R.id.title)?.text = moreMenuItem.title
        // OR-ing in the underline flag keeps the existing paint flags and has no further effect
        // when a recycled row is bound again.
        itemView.findViewById<TextView?>(R.id.title)?.paintFlags = itemView.findViewById<TextView>(R.id.title).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    companion object {
        fun create(parent: ViewGroup, clickCallback: (moreMenuItem: MoreMenuItem) -> Unit): MoreFullRowViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_more_full_row, parent, false)
            return MoreFullRowViewHolder(view, clickCallback)
        }
    }
}
