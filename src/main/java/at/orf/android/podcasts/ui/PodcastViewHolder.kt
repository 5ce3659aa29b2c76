package at.orf.android.podcasts.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.podcasts.models.Podcast
import com.bumptech.glide.Glide

class PodcastViewHolder(
    view: View,
    private val clickCallback: (feedXmlUrl: String, feedSpotifyUrl: String?, info: String?) -> Unit
) : RecyclerView.ViewHolder(view) {

    private var podcast: Podcast? = null

    init {
        // A podcast without a feed URL ignores clicks.
        itemView.setOnClickListener {
            podcast?.let { podcast ->
                podcast.feedXmlUrl?.let { clickCallback(it, podcast.feedSpotifyUrl, podcast.info) }
            }
        }
    }

    fun bind(podcast: Podcast) {
        this.podcast = podcast
        itemView.findViewById<TextView>(R.id.title)?.text = podcast.title
        Glide.with(itemView.context)
            .load(podcast.image?.src)
            .into(itemView.findViewById<ImageView>(R.id.image))
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickCallback: (feedXmlUrl: String, feedSpotifyUrl: String?, info: String?) -> Unit
        ) = PodcastViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_podcast, parent, false), clickCallback
        )
    }
}
