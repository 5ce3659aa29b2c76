/*
 * Holds one grid cell of the menu: bind stores the item, writes its title and loads its drawable
 * with Glide, and a tap on the cell passes the stored item to the callback given at creation.
 */
package at.orf.android.more.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.more.models.MoreMenuItem
import com.bumptech.glide.Glide

class MoreGridViewHolder(view: View, private val clickCallback: (moreMenuItem: MoreMenuItem) -> Unit) : RecyclerView.ViewHolder(view) {

    /**
     * Read by the click listener at tap time, so it reflects the most recent bind.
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
        setIcon()
    }

    private fun setIcon() {
        // Items with a null iconResId skip loading and clear the ImageView.
        moreMenuItem.iconResId?.let {
            // Glide loads the resource id asynchronously into the icon view; clearing on null also
            // cancels a load left over from an earlier bind of this recycled holder.
            Glide.with(itemView.context)
                    .load(it)
                    .into(itemView.findViewById<ImageView>(R.id.icon))
        } ?: Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.icon))
    }

    private fun setTitle() {
        itemView.findViewById<TextView?>(R.id.title)?.text = moreMenuItem.title
    }

    companion object {
        fun create(parent: ViewGroup, clickCallback: (moreMenuItem: MoreMenuItem) -> Unit): MoreGridViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_more_grid, parent, false)
            return MoreGridViewHolder(view, clickCallback)
        }
    }
}
