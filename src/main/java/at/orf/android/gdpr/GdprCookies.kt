/*
 * Writes consent cookies for the news domain into the WebView cookie store, so web pages loaded in
 * the app see the user's choices. Each instance wraps the process-wide CookieManager, and
 * constructing one clears session cookies and turns cookie acceptance on. Every setter builds a
 * cookie string with the domain and path /. It then flushes the store so the value survives a
 * process restart.
 */
package at.orf.android.gdpr

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Locale

class GdprCookies(context: Context?) {

    private var cookieSyncManager: CookieSyncManager? = null
    private val cookieManager: CookieManager?

    init {
        cookieManager = CookieManager.getInstance()
        // This runs on every construction, so a session-only social media cookie set earlier is
        // cleared whenever a new instance is created.
        cookieManager?.removeSessionCookies(null)
        cookieManager?.setAcceptCookie(true)
    }

    fun setMarketingEnabledCookie(enabled: Boolean) {
        // 18 months, the same window GdprRepository.isConsentValid uses for marketing consent.
        val expiresAt = DateTime.now().plusMonths(18)
        val expiresTime = cookieExpiresTimeFormat(expiresAt)
        // The flag is written as the text true or false.
        cookieManager?.setCookie("news.example", "oon-ds-ads=$enabled; expires=$expiresTime; domain=news.example; path=/")

        propagate()
    }

    fun setHideBannerCookie() {
        val expiresAt = DateTime.now().plusMonths(18)
        val expiresTime = cookieExpiresTimeFormat(expiresAt)
        cookieManager?.setCookie("news.example", "oon-ds-banner-c=closed; expires=$expiresTime; domain=news.example; path=/")

        propagate()
    }

    private fun propagate() {
        cookieManager?.flush()
    }

    fun setSocialMediaCookie(setting: Int) {
        // A setting that matches none of the three constants writes no cookie, but the store is
        // still flushed.
        if (setting == GdprSettings.SOCIAL_ACTIVATED) {
            val expiresAt = DateTime.now().plusMonths(18)
            val expiresTime = cookieExpiresTimeFormat(expiresAt)
            cookieManager?.setCookie("news.example", "oon-sm-activation=permanent; expires=$expiresTime; domain=news.example; path=/")

        } else if (setting == GdprSettings.SOCIAL_ONLY_ONCE) {
            // With no expires attribute this is a session cookie, which lasts until session
            // cookies are cleared.
            cookieManager?.setCookie("news.example", "oon-sm-activation=session; domain=news.example; path=/")

        } else if (setting == GdprSettings.SOCIAL_DEACTIVATED) {
            // An expiry in the past makes the cookie store delete any existing activation cookie.
            val expiresAt = DateTime.now().minusMonths(18)
            val expiresTime = cookieExpiresTimeFormat(expiresAt)
            cookieManager?.setCookie("news.example", "oon-sm-activation=; expires=$expiresTime; domain=news.example; path=/")

        }

        propagate()
    }

    /**
     * Cookie expiry format, always rendered in GMT with English day and month names.
     */
    private fun cookieExpiresTimeFormat(dateTime: DateTime) : String {
        return dateTime.withZone(DateTimeZone.forID("GMT"))
                .toString("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    }
}
