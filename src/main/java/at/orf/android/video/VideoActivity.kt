/*
 * Hosts a full-screen web video player with picture-in-picture support. Launchers put one extra
 * into the intent, and onCreate copies the extras into fields and sets up the WebView and the PiP
 * button. Each onStart fetches the advertising ID. Once it arrives, the activity exposes the ID to
 * the page through a JavaScript bridge and loads the address built by videoUrl. Links the page
 * tries to follow are handed to other apps instead of being loaded in place.
 */
package at.orf.android.video

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import at.orf.android.R
import at.orf.orfads.AdvertisingIdTask
import at.orf.orfads.AdvertisingInfo

import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : AppCompatActivity() {
    // Each launcher builds an explicit intent. A null context starts nothing. A null id is stored
    // as a null extra, so videoUrl falls through to its next case.
    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, VideoActivity::class.java)
            context?.startActivity(intent)
        }

        fun startWithSegment(context: Context?, segmentId: String? = null) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("segmentId", segmentId)
            context?.startActivity(intent)
        }

        fun startWithEpisode(context: Context?, episodeId: String? = null) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("episodeId", episodeId)
            context?.startActivity(intent)
        }

        fun startWithUrl(context: Context?, url: String? = null) {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra("url", url)
            context?.startActivity(intent)
        }
    }

    private var segmentId: String? = null
    private var episodeId: String? = null
    private var params: String? = null
    private var vod: String? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        segmentId = intent?.getStringExtra("segmentId")
        episodeId = intent?.getStringExtra("episodeId")
        params = intent?.getStringExtra("params")
        vod = intent?.getStringExtra("vod")
        url = intent?.getStringExtra("url")
        initWebView()
        initPipClick()
        togglePipControlsIfSupported()
    }

    // Turns on JavaScript and DOM storage, turns off caching, and lets media play without a tap,
    // so playback can begin as soon as the page loads.
    @SuppressLint("SetJavaScriptEnabled")

    private fun initWebView() {
        web_view.settings.javaScriptEnabled = true
        web_view.settings.domStorageEnabled = true
        web_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        web_view.settings.mediaPlaybackRequiresUserGesture = false
        web_view.setBackgroundColor(Color.BLACK)
        web_view.grantDrmPermission()
        // Both overloads go to handleUri, which returns true, so no link opens inside the WebView.
        // The activity's own loadUrl call does not pass through this client.
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return this@VideoActivity.handleUri(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return this@VideoActivity.handleUri(request.url)
            }
        }
    }

    private fun initPipClick() {
        toggle_pip?.setOnClickListener {
            supportEnterPictureInPictureMode()
        }
    }

    // Picture-in-picture needs API 26 (O). Below that level the button is removed from the layout.
    private fun togglePipControlsIfSupported() {
        if (isPictureInPictureSupported()) {
            toggle_pip?.visibility = View.VISIBLE
        } else {
            toggle_pip?.visibility = View.GONE
        }
    }

    // Called when the user leaves with Home, so the video moves into a PiP window.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        supportEnterPictureInPictureMode()
    }

    private fun supportEnterPictureInPictureMode() {
        if (isPictureInPictureSupported()) {
            // Takes the ratio from the WebView's current size. For example, 1080 by 608 pixels
            // gives about 16:9.
            val rational = Rational(web_view.width, web_view.height)
            val params = PictureInPictureParams.Builder().setAspectRatio(rational).build()
            enterPictureInPictureMode(params)
        }
    }

    private fun isPictureInPictureSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            toggle_pip.visibility = View.INVISIBLE
        } else {
            toggle_pip.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the bridge is added and the page is loaded again each time.
        getAdvertisingIdAndStartPlayer()
    }

    private fun getAdvertisingIdAndStartPlayer() {
        // The page is loaded only after the task reports back, so the ID is already set when the
        // page asks for it.
        AdvertisingIdTask(this, object : AdvertisingIdTask.OnAdvertisingIdFinished {
            override fun onAdvertisingIdFinished(advertisingInfo: AdvertisingInfo) {
                loadUrl(advertisingInfo.advertId)
            }
        }).execute()
    }

    @SuppressLint("AddJavascriptInterface")
    @Suppress("DEPRECATION")
    private fun loadUrl(advertId: String?) {
        // Must come before loadUrl, because a WebView exposes a new interface only to pages loaded
        // after the call. Page scripts reach it as the global orfonapp.
        web_view.addJavascriptInterface(OrfOnJavaScriptInterface(advertId), "orfonapp")
        web_view.loadUrl(videoUrl)
    }

    private inner class OrfOnJavaScriptInterface(val advertId: String?) {

        @JavascriptInterface
        fun getAdvertisingId(): String? {
            return advertId
        }
    }

    // Always returns true, so the WebView cancels its own navigation whether or not another app
    // opened the link.
    private fun handleUri(uri: Uri): Boolean {
        // Without an app for the link, the video stays as it is.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        return true
    }

    // Uses the first non-null field. For example, segmentId "42" gives the endpoint plus
    // "#/segment/42", and vod "7" gives the endpoint plus "?vod#7". With none set, it returns url,
    // or the bare endpoint if url is null too.
    private val videoUrl: String
        get() = if (segmentId != null) {
            endpoint + "#/segment/" + segmentId
        } else if (episodeId != null) {
            endpoint + "#/episode/" + episodeId
        } else if (vod != null) {
            endpoint + "?vod#" + vod
        } else if (params != null) {
            endpoint + "#" + params
        } else {
            url ?: endpoint
        }

    private val endpoint: String
        get() = "https://appfeeds.orf.at/RadioAppBackend/Content/Live/oe3livecam.html"
}
