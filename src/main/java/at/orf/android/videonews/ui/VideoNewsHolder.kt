/*
 * Shows one video news item as a list row and passes the item's video URL to a callback when the
 * row is tapped. The companion factory inflates the row layout without attaching it to the parent.
 * Then bind stores the item and fills in the title and image. The tap listener is set once at
 * construction and reads whichever item was bound most recently.
 */
package at.orf.android.videonews.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.R
import at.orf.android.videonews.models.VideoNews
import com.bumptech.glide.Glide

class VideoNewsHolder(
    view: View,
    private val clickCallback: (videoUrl: String) -> Unit,
) : RecyclerView.ViewHolder(view)
{
    init {
        itemView.setOnClickListener {
            // If the item has no video URL, the tap does nothing.
            videoNews.videoUrl?.also(clickCallback)
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            clickCallback: (videoUrl: String) -> Unit
        ) = VideoNewsHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_news, parent, false), clickCallback
        )
    }

    private lateinit var videoNews: VideoNews

    fun bind(videoNews: VideoNews) {
        this.videoNews = videoNews
        setTitle()
        setImage()
    }

    private fun setTitle() {
        itemView.findViewById<TextView>(R.id.title)?.text = videoNews.title
    }

    private fun setImage() {
        Glide.with(itemView.context)
            .load(videoNews.image?.src)
            .into(itemView.findViewById<ImageView>(R.id.image))
    }
}
