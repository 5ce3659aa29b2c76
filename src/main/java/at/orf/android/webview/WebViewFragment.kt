/*
 * Shows a web page in a WebView with pull-to-refresh, a loading spinner and back/forward menu
 * actions. onCreate reads the URL and title from the navigation arguments. onViewCreated then
 * configures the WebView, starts loading and wires up the refresh gesture. The WebViewClient sends
 * every link through proceedUrl, which opens mail and phone links in other apps and loads all
 * other links in place. After each page finishes, the client hides the spinner and updates the
 * back and forward items.
 */
package at.orf.android.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.orf.android.R

class WebViewFragment: Fragment() {

    /**
     * myUrl is the page given in the arguments; currentUrl starts out equal to it and is updated
     * for each intercepted link.
     */
    private var myUrl: String? = null
    private var currentUrl: String? = null
    private var title: String? = null
    /**
     * These are assigned in onCreateOptionsMenu. onPageFinished uses them inside a try block, so a
     * page that finishes before the menu exists only logs the exception.
     */
    lateinit var next: MenuItem
    lateinit var back: MenuItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, no URL is set and the options menu is not requested.
        arguments?.let {
            val args = WebViewFragmentArgs.fromBundle(it)
            myUrl = args.url
            title = args.title
            currentUrl = myUrl
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    private fun setOnRefreshListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            requireView().findViewById<WebView>(R.id.web_view).reload()
        }
    }

    private fun showLoadingView() {
        // The change is posted to the view's message queue. The view?. call skips it if the
        // fragment's view is gone by the time it runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).post() {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                true
        }
    }

    fun hideLoadingView() {
        // Only a resumed fragment schedules the hide; otherwise the spinner is left as it is.
        if (isResumed) requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
            .apply {
                // The spinner stays visible for 300 ms after the page finishes before it is
                // cleared, unless the screen was left meanwhile.
                postDelayed({
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                            false
                    }, 300)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpWebView()
        loadUrl()
        setOnRefreshListener()
    }

    private fun setUpWebView() {
        requireView().findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        // Both shouldOverrideUrlLoading variants are overridden so that the older and newer
        // callbacks are both covered. Returning true stops the WebView from loading the link
        // itself and leaves the decision to proceedUrl.
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoadingView()

                try{
                    // A history direction that is unavailable gets an icon alpha of 100 out of 255
                    // and a disabled item; an available one gets full opacity.
                    if(view.canGoBack()){
                        back.icon?.alpha=255
                    }else{
                        back.icon?.alpha=100
                    }
                    if(view.canGoForward()){
                        next.icon?.alpha=255
                    }else{
                        next.icon?.alpha=100
                    }
                    back.isEnabled=view.canGoBack()
                    next.isEnabled=view.canGoForward()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                currentUrl = url
                showLoadingView()
                proceedUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                currentUrl = request.url.toString()
                showLoadingView()
                proceedUrl(request.url.toString())
                return true
            }
        }
    }

    private fun proceedUrl(url: String) {
        val uri = Uri.parse(url)
        when {
            // Mail and phone links go to other apps through intents; for example, tel:123 opens
            // the dialer with that number. Every other URL loads in this WebView.
            url.startsWith("mailto:") -> startActivity(Intent(Intent.ACTION_SENDTO, uri))
            url.startsWith("tel:") -> startActivity(Intent(Intent.ACTION_DIAL, uri))
            else -> requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }

    private fun loadUrl() {
        showLoadingView()
        // The page loads only if a URL arrived in the arguments. It always starts from myUrl, even
        // if currentUrl has changed since.
        currentUrl?.also { requireView().findViewById<WebView>(R.id.web_view).loadUrl(myUrl!!) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_web_view, menu)
        next=menu.findItem(R.id.action_next)
        back=menu.findItem(R.id.action_back)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_back -> {
                val webView = requireView().findViewById<WebView>(R.id.web_view)
                // The spinner shows only when the history allows the move. Both actions report the
                // item as handled either way.
                if(webView.canGoBack()) {
                    showLoadingView()
                    webView.goBack()
                }
                true
            }
            R.id.action_next -> {
                val webView = requireView().findViewById<WebView>(R.id.web_view)
                if(webView.canGoForward()) {
                    showLoadingView()
                    webView.goForward()
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        private const val ARG_URL = "url"
        /**
         * Puts the URL into the arguments under the "url" key; no title is set.
         */
        fun create(url: String): Fragment = WebViewFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
            }
        }
    }

}
