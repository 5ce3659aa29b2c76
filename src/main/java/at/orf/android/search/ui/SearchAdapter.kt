/*
 * Shows search hits in a RecyclerView, picking one of two view holders for each hit from its
 * entity string; both holders get the same click callback for the hit's broadcast data.
 */
package at.orf.android.search.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.search.models.BroadcastSearch
import at.orf.android.search.models.Hit

class SearchAdapter(private val items: List<Hit>, private val clickCallback: (item: BroadcastSearch) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var TYPE_BROADCAST = 0
    private val TYPE_BROADCAST_ITEM = 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_BROADCAST -> {
                // The cast holds because RecyclerView binds a holder that onCreateViewHolder
                // created for this same view type.
                val viewHolder: SearchBroadcastViewHolder = holder as SearchBroadcastViewHolder
                viewHolder.bind(data = items[position])
            }
            TYPE_BROADCAST_ITEM -> {
                val viewHolder: SearchBroadcastItemViewHolder =
                    holder as SearchBroadcastItemViewHolder
                viewHolder.bind(data = items[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two constants throws; getItemViewType returns only those
        // two.
        return when (viewType) {
            TYPE_BROADCAST -> {
                SearchBroadcastViewHolder.create(parent = parent, clickCallback = clickCallback)
            }
            TYPE_BROADCAST_ITEM -> {
                SearchBroadcastItemViewHolder.create(parent = parent, clickCallback = clickCallback)
            }
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    /**
     * A null data or entity, or an unknown entity string, falls back to the broadcast layout; for
     * example "BroadcastItem" gives 1 and any other string gives 0.
     */
    override fun getItemViewType(position: Int) = when (items[position].data?.entity) {
        "Broadcast" -> TYPE_BROADCAST
        "BroadcastItem" -> TYPE_BROADCAST_ITEM
        else -> TYPE_BROADCAST
    }

    override fun getItemCount() = items.size
}
