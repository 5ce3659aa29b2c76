package at.orf.android.podcasts.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.orf.android.podcasts.models.Podcast

class PodcastsAdapter(
    private val dataSet: List<Podcast>,
    private val clickCallback: (feedXmlUrl: String, feedSpotifyUrl: String?, info: String?) -> Unit
) : RecyclerView.Adapter<PodcastViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PodcastViewHolder.create(parent, clickCallback)

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) = holder.bind(dataSet[position])

    override fun getItemCount() = dataSet.size
}
