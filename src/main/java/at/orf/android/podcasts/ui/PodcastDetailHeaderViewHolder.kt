/*
 * Binds the podcast title, an optional info text and the cover image into the header row. Glide
 * loads the image asynchronously into the image view. The companion create inflates the header
 * layout without attaching it to the parent.
 */
package at.orf.android.podcasts.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.podcasts.models.PodcastDetail
import com.bumptech.glide.Glide

class PodcastDetailHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(podcastDetail: PodcastDetail, info: String?) {
        itemView.findViewById<TextView>(R.id.title)?.text = podcastDetail.title
        itemView.findViewById<TextView>(R.id.text)?.text = info
        // The image is requested only when the detail has an image with a source URL.
        podcastDetail.image?.src?.let { src ->
            Glide.with(itemView.context).load(src).into(itemView.findViewById<ImageView>(R.id.image))
        }

    }
    companion object{
        fun create(parent: ViewGroup): PodcastDetailHeaderViewHolder {
            val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_player_podcast_header, parent, false)
            return PodcastDetailHeaderViewHolder(view)
        }
    }
}
