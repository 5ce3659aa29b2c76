/*
 * Shows a fixed list of favorites in a RecyclerView. The item layout id is the only view type, and
 * each row is a FavoritesHolder that passes row taps and delete taps to the two callbacks.
 */
package at.orf.android.favorites.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.favorites.model.FavoriteSong

class FavoritesAdapter(
    private val dataSet: List<FavoriteSong>,
    private val itemClicked: (FavoriteSong) -> Unit,
    private val clickRemoveCallback: (FavoriteSong) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The data set is a read-only List, so showing changed data needs a new adapter, which
            // is what the fragment supplies.
            R.layout.item_favorites -> (holder as FavoritesHolder).bind(dataSet[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the item layout is rejected with an exception.
        return when (viewType) {
            R.layout.item_favorites -> FavoritesHolder.create(
                parent,
                itemClicked,
                clickRemoveCallback
            )
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemCount() = dataSet.size
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_favorites
    }

}
