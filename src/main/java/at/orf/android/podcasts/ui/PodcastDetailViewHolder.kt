/*
 * Renders one episode row and forwards taps on it to a callback. The click listener is registered
 * once, when the holder is created. It reads the episode field at click time, so a recycled holder
 * reports whichever episode was bound last. bind also sets the playing or resume indicator from
 * the episode's isPlaying and isPaused flags.
 */
package at.orf.android.podcasts.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.podcasts.models.Episode

class PodcastDetailViewHolder(view: View, clickCallback: (Episode) -> Unit) :
    RecyclerView.ViewHolder(view) {
    private var episode: Episode? = null

    init {
        view.setOnClickListener {
            // If nothing is bound yet, a tap does nothing.
            episode?.let { boundEpisode -> clickCallback.invoke(boundEpisode) }
        }
    }
    fun bind(episode: Episode?) {
        this.episode = episode
        itemView.findViewById<TextView>(R.id.title)?.text = episode?.title
        itemView.findViewById<TextView>(R.id.duration)?.text = episode?.duration
        // The playing label and the play button are shown in turn: for a playing episode the label
        // is visible and the button hidden.
        itemView.findViewById<TextView>(R.id.playing).visibility =
            if (this.episode != null && this.episode!!.isPlaying) View.VISIBLE else View.INVISIBLE
        itemView.findViewById<ImageView>(R.id.play_button).visibility =
            if (this.episode != null && this.episode!!.isPlaying) View.INVISIBLE else View.VISIBLE
        // The label reads resume for a paused episode and playing otherwise; it is only visible
        // while the episode is playing.
        itemView.findViewById<TextView>(R.id.playing).text = itemView.context.getString(
            if (this.episode != null && this.episode!!.isPaused) R.string.resume else R.string.playing
        )
    }
    companion object {
        fun create(parent: ViewGroup, clickCallback: (Episode) -> Unit): PodcastDetailViewHolder {
            val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_podcast_detail, parent, false)
            return PodcastDetailViewHolder(view, clickCallback)

        }
    }
}
