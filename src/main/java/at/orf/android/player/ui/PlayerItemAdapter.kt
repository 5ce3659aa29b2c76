/*
 * Lists broadcast items in a RecyclerView, with one of three row layouts per item. The layout
 * resource id serves as the view type, so `getItemViewType`, `onCreateViewHolder` and
 * `onBindViewHolder` all switch on the same ids. Podcast items always get the podcast row. Other
 * items get the playable row only when all of these hold: they started more than two minutes ago
 * or have no start time, they are on demand, and their type is one of ten listed ones. Everything
 * else gets the plain row. The click callback reaches the plain and playable holders only.
 */
package at.orf.android.player.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType
import org.joda.time.DateTime
import timber.log.Timber

class PlayerItemAdapter(
    private val items: List<BroadcastItem>,
    private val clickCallback: (BroadcastItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items.isNotEmpty()) {
            val item = items[position]

            // This result only feeds the debug log below; which holder binds is decided by
            // `getItemViewType`.
            val playable = item.startISO?.isBefore(DateTime().minusMinutes(2)) != false
                    && item.isOnDemand
                    && (item.type == ItemType.BP.id
                    || item.type == ItemType.CONTRIBUTION.id
                    || item.type == ItemType.PR.id
                    || item.type == ItemType.NEWS.id
                    || item.type == ItemType.NEWS_EASY.id
                    || item.type == ItemType.WEATHER.id
                    || item.type == ItemType.TRAFFIC.id
                    || item.type == ItemType.SPORT.id
                    || item.type == ItemType.DJ.id
                    || item.type == ItemType.COMEDY.id)


            Timber.d("Item: ${getItemViewType(position)}, playable: $playable")
            // The cast matches because RecyclerView created this holder from the same view type; a
            // holder of another class here would throw ClassCastException.
            when (getItemViewType(position)) {
                R.layout.item_player_item -> (holder as PlayerItemViewHolder).bind(
                    items[position]
                )
                R.layout.item_player_playable_item -> (holder as PlayerPlayableItemViewHolder).bind(
                    items[position]
                )
                R.layout.item_player_podcast_item -> (holder as PlayerPodcastItemViewHolder).bind(
                    items[position]
                )
            }
        }
    }


    /**
     * Any id not produced by `getItemViewType` ends up in the exception branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        R.layout.item_player_item -> PlayerItemViewHolder.create(parent, clickCallback)
        R.layout.item_player_playable_item -> PlayerPlayableItemViewHolder.create(
            parent,
            clickCallback
        )
        // Only the parent is passed, so podcast rows get no click callback from this adapter.
        R.layout.item_player_podcast_item -> PlayerPodcastItemViewHolder.create(parent)
        else -> throw IllegalArgumentException("unknown view type $viewType")
    }

    /**
     * The podcast check runs first, so POD items never reach the playable rule.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item.type == ItemType.POD.id) return R.layout.item_player_podcast_item
        // A null `startISO` gives null != false, which is true, so an item without a start time
        // counts as started. The check depends on the current time. At 10:00, an item starting
        // 09:57 is before 09:58 and can be playable; one starting 09:59 is not, and it gets the
        // plain row until it is rebound after 10:01.
        val playable = item.startISO?.isBefore(DateTime().minusMinutes(2)) != false
                && item.isOnDemand
                && (item.type == ItemType.BP.id
                || item.type == ItemType.CONTRIBUTION.id
                || item.type == ItemType.PR.id
                || item.type == ItemType.NEWS.id
                || item.type == ItemType.NEWS_EASY.id
                || item.type == ItemType.WEATHER.id
                || item.type == ItemType.TRAFFIC.id
                || item.type == ItemType.SPORT.id
                || item.type == ItemType.DJ.id
                || item.type == ItemType.COMEDY.id)
        return if (playable) {
            R.layout.item_player_playable_item
        } else {
            R.layout.item_player_item
        }
    }

    override fun getItemCount() = items.size
}
