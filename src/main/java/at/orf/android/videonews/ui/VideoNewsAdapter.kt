package at.orf.android.videonews.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.videonews.models.VideoNews

/**
 * One VideoNewsHolder row per video; a row's tap hands its video URL to clickCallback.
 */
class VideoNewsAdapter(
    private val dataSet: List<VideoNews>,
    private val clickCallback: (videoUrl: String) -> Unit
) : RecyclerView.Adapter<VideoNewsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VideoNewsHolder.create(parent, clickCallback)

    override fun onBindViewHolder(holder: VideoNewsHolder, position: Int) = holder.bind(dataSet[position])

    override fun getItemCount() = dataSet.size
}
