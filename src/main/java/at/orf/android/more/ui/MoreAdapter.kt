/*
 * Binds a fixed list of menu items to a RecyclerView, choosing one of two row layouts per item
 * from its fullRow flag and giving every created holder the same click callback. The layout
 * resource id serves as the view type, so getItemViewType, onCreateViewHolder and onBindViewHolder
 * must agree on the same two ids.
 */
package at.orf.android.more.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.more.models.MoreMenuItem

class MoreAdapter(private val dataSet: List<MoreMenuItem>,
                  private val clickCallback: (moreMenuItem: MoreMenuItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on onCreateViewHolder having built the holder for this same view type; a
        // type outside the two ids binds nothing.
        when (getItemViewType(position)) {
            R.layout.item_more_full_row -> (holder as MoreFullRowViewHolder).bind(dataSet[position])
            R.layout.item_more_grid -> (holder as MoreGridViewHolder).bind(dataSet[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_more_full_row -> MoreFullRowViewHolder.create(parent, clickCallback)
            R.layout.item_more_grid -> MoreGridViewHolder.create(parent, clickCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (dataSet[position].fullRow) R.layout.item_more_full_row else R.layout.item_more_grid
    }

    override fun getItemCount() = dataSet.size
}
