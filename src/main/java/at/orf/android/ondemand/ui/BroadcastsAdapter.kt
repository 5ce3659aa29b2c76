/*
 * Adapts a list of broadcasts into a RecyclerView with one extra header row. Position 0 uses the
 * title layout and is bound to the first broadcast. Each later position p shows broadcastDataSet[p
 * - 1]. View types are the layout resource ids themselves, so `onCreateViewHolder` can switch on
 * them directly.
 */
package at.orf.android.ondemand.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.Broadcast

class BroadcastsAdapter(
    private val broadcastDataSet: List<Broadcast>,
    private val clickCallback: (broadcastId: Int, programKey: String, day: Int, doShowToast: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // `getItemCount` reports one row even for an empty list. That lone header is left unbound
        // here, because binding it would index into an empty list.
        if(broadcastDataSet.isEmpty())
            return

        when(getItemViewType(position)){
            // The offset accounts for the header. For example, position 1 binds element 0, and the
            // last position binds element size - 1.
            R.layout.item_ondemand_broadcast -> (holder as BroadcastViewHolder).bind(broadcastDataSet[position - 1])
            R.layout.item_ondemand_title -> (holder as BroadcastTitleViewHolder).bind(broadcastDataSet[0])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            R.layout.item_ondemand_broadcast -> BroadcastViewHolder.create(parent, clickCallback)
            R.layout.item_ondemand_title -> BroadcastTitleViewHolder.create(parent)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun getItemCount(): Int {
        return broadcastDataSet.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> R.layout.item_ondemand_title
            else -> R.layout.item_ondemand_broadcast
        }
    }

}
