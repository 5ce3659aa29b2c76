/*
 * Hosts a story web view with back and forward menu items and pull-to-refresh. onCreate starts
 * from the injected endpoint and replaces it with a non-empty "url" argument. Once the view
 * exists, the web view is configured, the page is loaded and refresh is wired up. The client
 * intercepts every link and routes it through proceedUrl, which loads it in place or hands it to
 * another app. Each finished page updates the menu items created in onCreateOptionsMenu and
 * injects the Didomi consent script.
 */
package at.orf.android.stories

import android.content.ActivityNotFoundException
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
import at.orf.android.video.grantDrmPermission
import io.didomi.sdk.Didomi
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

class StoryFragment : Fragment() {

    val url: String by inject(named("storyWebViewEndpoint"))
    /**
     * Holds the last address requested. It is set in onCreate and again for each intercepted link,
     * and loadUrl reads it.
     */
    private var currentUrl: String? = null
    lateinit var back: MenuItem
    lateinit var next: MenuItem


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentUrl = url

        arguments?.let {
            val url = it.getString("url")
            if (!url.isNullOrEmpty()) {
                currentUrl = url
            }
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_story, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpWebView()
        loadUrl()
        initSwipeRefresh()
    }

    private fun initSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { requireView().findViewById<WebView>(R.id.web_view).reload() }
    }

    private fun showLoadingView() {
        // post defers the change. The lambda looks the view up again because the fragment's view
        // may be gone by then, and in that case nothing happens.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).post { view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = true }
    }

    fun hideLoadingView() {
        // The change only happens while the fragment is resumed, and it is applied 300 ms later.
        if (isResumed) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).postDelayed({ view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false }, 300L)
        }
    }

    private fun setUpWebView() {
        requireView().findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.web_view).grantDrmPermission()
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideLoadingView()
                // If onCreateOptionsMenu has not run yet, reading the lateinit back or next
                // throws. The catch lets the handler go on to the consent step. Alpha 255 is fully
                // opaque, while 100 dims the icon for a direction with no history.
                try {
                    if (view.canGoBack()) {
                        back.icon?.alpha = 255
                    } else {
                        back.icon?.alpha = 100
                    }

                    if (view.canGoForward()) {
                        next.icon?.alpha = 255
                    } else {
                        next.icon?.alpha = 100
                    }

                    back.isEnabled = view.canGoBack()
                    next.isEnabled = view.canGoForward()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // The onReady block runs once the consent SDK is ready. It sets the language
                    // to German and injects the SDK's script into the finished page.
                    Didomi.getInstance().onReady {
                        Didomi.getInstance().updateSelectedLanguage("de")
                        view.evaluateJavascript(Didomi.getInstance().getJavaScriptForWebView()) {}
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Returning true stops the web view from loading the link itself, so proceedUrl
            // decides instead. This String overload is the one older platforms call, and the next
            // one serves API 24 and later.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                currentUrl = url
                showLoadingView()
                proceedUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                currentUrl = url
                showLoadingView()
                proceedUrl(url)
                return true
            }
        }
    }

    private fun proceedUrl(url: String) {
        hideLoadingView()
        val uri = Uri.parse(url)
        // Prefix checks are case-sensitive and come before the host check, because these schemes
        // carry no host. Without an app for the link, the story stays as it is.
        try {
            if (url.startsWith("mailto:")) {
                startActivity(Intent(Intent.ACTION_SENDTO, uri))
            } else if (url.startsWith("tel:")) {
                startActivity(Intent(Intent.ACTION_DIAL, uri))
            } else {
                // Only orf.at hosts stay inside the web view, everything else opens externally
                if (isOrfHost(uri.host.orEmpty())) {
                    requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun isOrfHost(host: String): Boolean =
        host.equals("orf.at", ignoreCase = true) || host.endsWith(".orf.at", ignoreCase = true)

    private fun loadUrl() {
        showLoadingView()
        // The spinner shown just before this call is cleared by hideLoadingView from
        // onPageFinished.
        currentUrl?.let { requireView().findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_web_view, menu)
        next = menu.findItem(R.id.action_next)
        back = menu.findItem(R.id.action_back)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Back and next always report the item as handled, even when there is no history to move
     * through; in that case nothing happens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_back -> {
                if (requireView().findViewById<WebView>(R.id.web_view).canGoBack()) {
                    showLoadingView()
                    requireView().findViewById<WebView>(R.id.web_view).goBack()
                }
                true
            }
            R.id.action_next -> {
                if (requireView().findViewById<WebView>(R.id.web_view).canGoForward()) {
                    showLoadingView()
                    requireView().findViewById<WebView>(R.id.web_view).goForward()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
