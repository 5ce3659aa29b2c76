/*
 * Shows a local HTML animation in a transparent web view, then moves on to the main screen.
 * onCreate prepares the window, sets the layout, installs the web view client and loads the page.
 * When the page reports that it has finished, the client calls loadMain.
 */
package at.orf.android.splash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import at.orf.android.MainActivity
import at.orf.android.R
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * requestFeature must run before setContentView, which is why onCreate calls this first. The
     * action bar is then hidden.
     */
    private fun hideToolbar() {
        window.requestFeature(Window.FEATURE_ACTION_BAR)
        supportActionBar?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()

        setContentView(R.layout.activity_splash)

        setupWebView()
        loadUrl()
    }

    private fun setupWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Continue to the main screen once the splash animation page is loaded
                lifecycleScope.launch(Dispatchers.Main) {
                    loadMain()
                }
            }
        }
    }

    private fun loadUrl() {
        webView.loadUrl("file:///android_asset/animation.html")
    }

    fun loadMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing takes the splash off the back stack, so Back from the main screen does not
        // return here.
        finish()
    }
}
