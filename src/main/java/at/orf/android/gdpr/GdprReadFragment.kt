/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout. It starts from a URL passed
 * through the fragment arguments, or from a built-in default. onCreate reads the argument, and
 * onViewCreated then configures the WebView client, attaches the refresh listener and loads the
 * page, in that order. Link taps stay inside the WebView: the client records the new URL in
 * currentUrl, shows the spinner and loads the page itself. When a page finishes, the spinner is
 * hidden after a short delay.
 */
package at.orf.android.gdpr

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import at.orf.android.R

import kotlinx.android.synthetic.main.fragment_gdpr_read.*

class GdprReadFragment : Fragment() {

    // Used when the arguments carry no URL, or a null one.
    private var currentUrl: String = "https://broadcaster.example/m/stories/datenschutz"

    companion object {
        private const val KEY_URL = "KEY_URL"

        /**
         * A null url is stored as null, so onCreate keeps the default currentUrl.
         */
        fun create(url: String?): GdprReadFragment {
            val fragment = GdprReadFragment()
            val args = Bundle()
            args.putString(KEY_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The let block only runs for a non-null argument, so the default survives a missing or
        // null entry.
        arguments?.getString(KEY_URL)?.let {
            currentUrl = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gdpr_read, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpWebView()
        setOnRefreshListener()
        loadUrl()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        webView.settings.javaScriptEnabled = true
        // The client has to be set before loadUrl runs so that the first page load also reports
        // onPageFinished.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoadingView()
            }

            // Returning true tells the WebView the app handled the navigation; loading the URL
            // here keeps currentUrl in step with the page shown.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                currentUrl = url
                showLoadingView()
                view.loadUrl(url)
                return true
            }
        }
    }

    private fun loadUrl() {
        showLoadingView()
        webView.loadUrl(currentUrl)
    }

    private fun setOnRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener {
            // A swipe sets the refreshing state itself, so only the reload is needed;
            // onPageFinished clears the spinner again.
            webView.reload()
        }
    }

    private fun showLoadingView() {
        // Posted so the change runs on the layout's message queue instead of inside the current
        // layout or touch pass.
        swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = true }
    }

    // Does nothing unless the fragment is resumed; otherwise the spinner is cleared 300 ms after
    // the call.
    fun hideLoadingView() {
        if (isResumed) {
            // The layout may already be gone when the delayed runnable fires
            val onRefreshRunnable = Runnable { swipeRefreshLayout?.isRefreshing = false }
            swipeRefreshLayout.postDelayed(onRefreshRunnable, 300)
        }
    }
}
