package at.orf.android.player.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType

/**
 * Row for podcast items of the timeline; it has no click callback.
 */
class PlayerPodcastItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: BroadcastItem) {
        itemView.findViewById<TextView>(R.id.time).text = item.startISO?.toString("HH:mm")
        itemView.findViewById<TextView>(R.id.title).text = item.title
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, ItemType.POD.color))
    }

    companion object {

        fun create(parent: ViewGroup) = PlayerPodcastItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_player_podcast_item, parent, false)
        )
    }
}
