/*
 * Shows one podcast header row followed by one row per episode in a RecyclerView. Layout resource
 * ids double as view types, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree
 * on the same two ids. Clicks on episode rows go to the callback supplied by the caller.
 */
package at.orf.android.podcasts.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.podcasts.models.Episode
import at.orf.android.podcasts.models.PodcastDetail

class PodcastDetailAdapter(
    private val podcastDetail: PodcastDetail,
    private val info: String?,
    private val dataSet: List<Episode>, private val clickCallback: (Episode) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_player_podcast_header -> (holder as PodcastDetailHeaderViewHolder).bind(podcastDetail, info)
            // The offset skips the header: with three episodes, position 2 binds dataSet[1] and
            // position 3 binds dataSet[2].
            R.layout.item_player_podcast_item -> (holder as PodcastDetailViewHolder).bind(dataSet[position - 1])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_player_podcast_header -> PodcastDetailHeaderViewHolder.create(parent)
            // Any other view type fails fast, because getItemViewType only returns these two ids.
            R.layout.item_player_podcast_item -> PodcastDetailViewHolder.create(parent,clickCallback)
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }

    }

    /**
     * Adds one for the header, so an empty episode list still shows a single header row.
     */
    override fun getItemCount() = dataSet.size + 1
    /**
     * Position 0 is always the header. Every other position indexes dataSet with one less.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> R.layout.item_player_podcast_header
            else -> R.layout.item_player_podcast_item
        }
    }
}
