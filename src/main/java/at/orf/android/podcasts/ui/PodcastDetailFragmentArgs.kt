package at.orf.android.podcasts.ui

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Written by hand in the form Safe Args generates.
 */
data class PodcastDetailFragmentArgs(val feedXmlUrl: String, val feedSpotifyUrl: String?, val info: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs = PodcastDetailFragmentArgs(
            requireNotNull(bundle.getString("feedXmlUrl")) { "Argument \"feedXmlUrl\" is missing" },
            bundle.getString("feedSpotifyUrl"),
            bundle.getString("info")
        )
    }
}
