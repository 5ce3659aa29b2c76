/*
 * Shows highlights in a RecyclerView as one title row followed by one row per highlight. The view
 * type of each row is a layout resource ID. Position 0 is always the title and position n shows
 * highlight n - 1. onCreateViewHolder uses the view type to pick the holder class, and highlight
 * holders receive clickCallback.
 */
package at.orf.android.ondemand.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.orf.android.R
import at.orf.android.ondemand.models.Highlight

class HighlightsAdapter(
    private val highlightsDataSet: List<Highlight>,
    private val clickCallback: (programKey: String, broadcastDay: Int, itemId: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With an empty list the title row still counts toward getItemCount, but it is created and
        // never bound.
        if (highlightsDataSet.isNotEmpty()) {
            when (getItemViewType(position)) {
                // Subtracting 1 skips the title row, so position 1 shows the first highlight.
                R.layout.item_highlight -> (holder as HighlightViewHolder).bind(highlightsDataSet[position - 1])
                R.layout.item_highlight_title -> (holder as HighlightTitleViewHolder).bind()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_highlight -> HighlightViewHolder.create(parent, clickCallback)
            R.layout.item_highlight_title -> HighlightTitleViewHolder.create(parent)
            else -> throw java.lang.IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemCount(): Int {
        // One extra row is added for the title, so an empty list still gives a count of 1.
        return highlightsDataSet.size + 1 // Title
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.item_highlight_title
        } else {
            R.layout.item_highlight
        }
    }
}
