package at.orf.android.webview

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Written by hand in the form Safe Args generates; About and Message get url and title as default
 * arguments of their destinations.
 */
data class WebViewFragmentArgs(val url: String?, val title: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs = WebViewFragmentArgs(bundle.getString("url"), bundle.getString("title"))
    }
}
