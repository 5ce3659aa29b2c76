package at.orf.android.podcasts.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import at.orf.android.R

/**
 * Written by hand in the form Safe Args generates; PodcastDetailFragmentArgs reads the arguments
 * back.
 */
class PodcastsFragmentDirections private constructor() {
    companion object {
        fun actionPodcastsDestToPodcastsDetailDest(feedXmlUrl: String, feedSpotifyUrl: String?, info: String?): NavDirections = object : NavDirections {
            override fun getActionId(): Int = R.id.action_podcasts_dest_to_podcasts_detail_dest

            override fun getArguments(): Bundle = bundleOf("feedXmlUrl" to feedXmlUrl, "feedSpotifyUrl" to feedSpotifyUrl, "info" to info)
        }
    }
}
