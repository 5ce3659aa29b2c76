package at.orf.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import at.orf.android.gdpr.GdprActivity
import at.orf.android.splash.SplashActivity
import at.orf.android.stubs.MediaHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, as the README runs it (`mvn -B test -Dtest=AppStartTest`): the Application from the
 * manifest, the launcher SplashActivity, then MainActivity with the consent screens of a first start;
 * accepting all leaves the main screen. It prints the visible texts of each screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun startGoesFromSplashToMainAndAsksForConsent() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The host's WebView loads nothing; it reports the page as loaded, as a phone's would.
        val webView = splash.findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/animation.html", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        MediaHost.idleUntil { splash.isFinishing }

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val gdpr = Robolectric.buildActivity(GdprActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        printScreen("Consent (first start)", gdpr)

        gdpr.findViewById<View>(R.id.activateButton).performClick()
        MediaHost.idleUntil { gdpr.findViewById<View>(R.id.acceptAllCookiesButton) != null }
        gdpr.findViewById<View>(R.id.acceptAllCookiesButton).performClick()
        MediaHost.idleUntil { gdpr.isFinishing }

        MediaHost.idleUntil { texts(main).any { it.isNotBlank() } }
        printScreen("Main screen", main)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) != null)
    }

    private fun printScreen(name: String, activity: Activity) {
        println("=== $name: ${activity.title}")
        texts(activity).forEach { println("  $it") }
    }

    private fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) found += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return found
    }
}
