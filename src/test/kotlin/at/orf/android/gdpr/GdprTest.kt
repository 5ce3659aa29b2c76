/*
 * Walks the consent flow through activities built by Robolectric, each from the intent the
 * previous one started: SplashActivity, then MainActivity, then GdprActivity when consent is
 * needed. The tests check what GdprRepository saves, the marketing cookie in CookieManager and
 * where each screen goes next. They also check when MainActivity asks again: for "only once"
 * social consent, or for consent that has aged, with a longer limit when marketing is on.
 */
package at.orf.android.gdpr

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.Switch
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import at.orf.android.AppRule
import at.orf.android.MainActivity
import at.orf.android.R
import at.orf.android.splash.SplashActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The consent screens, tapped as a user would, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class GdprTest {

    @get:Rule
    val app = AppRule()
    /**
     * With lazy, the repository is resolved when a test first uses it, not when the test instance
     * is built.
     */
    private val repository by lazy { app.get<GdprRepository>() }

    @Test
    fun firstStartAsksAcceptAllSavesAndSecondStartDoesNotAsk() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Called directly; the intent it starts is read on the next line.
        splash.loadMain()
        val main = start(shadowOf(splash).nextStartedActivity)
        // On a first start, MainActivity starts GdprActivity.
        val gdpr = start(shadowOf(main).nextStartedActivity) as GdprActivity
        assertTrue(screen(gdpr) is GdprOverviewFragment)

        tap(gdpr, R.id.activateButton)
        assertTrue(screen(gdpr) is GdprCookiesOverviewFragment)
        tap(gdpr, R.id.acceptAllCookiesButton)
        // Back to the main screen below: nothing new is started.
        assertTrue(gdpr.isFinishing)
        assertNull(shadowOf(gdpr).nextStartedActivity)
        val saved = repository.getSettings()
        assertEquals(GdprSettings.SOCIAL_ACTIVATED, saved.social)
        assertTrue(saved.marketingCookies)
        // savedAt is stamped with the time of saving.
        assertTrue(saved.savedAt!!.isAfter(DateTime.now().minusMinutes(1)))
        // Accepting all writes the marketing cookie that the web content reads.
        assertTrue(CookieManager.getInstance().getCookie("https://news.example/").contains("oon-ds-ads=true"))

        // A new MainActivity, with consent saved, starts nothing.
        val secondMain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(secondMain).nextStartedActivity)
    }

    @Test
    fun onlyOnceAsksAgainOnFreshStartWhereMarketingIsSwitchedOff() {
        // Opened with fresh-app-start false; it chooses "only once" for social media, then accepts
        // all cookies.
        val first = start(Intent(app(), GdprActivity::class.java).putExtra("fresh-app-start", false))
        tap(first, R.id.socialMediaSettings)
        tap(first, R.id.only_once)
        tap(first, R.id.saveButton)
        tap(first, R.id.acceptAllCookiesButton)
        assertEquals(GdprSettings.SOCIAL_ONLY_ONCE, repository.getSettings().social)

        // A notification's tap: a fresh start that must ask again; "only once" stays chosen.
        val fresh = start(gdprFreshStart().putExtra("category", "news").putExtra("url", "https://news.example/1"))
        // Still open: the fresh start asks again even though consent was just saved.
        assertFalse(fresh.isFinishing)
        assertTrue(screen(fresh) is GdprOverviewFragment)
        tap(fresh, R.id.socialMediaSettings)
        tap(fresh, R.id.saveButton)
        tap(fresh, R.id.cookieSettings)
        val switch = fresh.findViewById<Switch>(R.id.marketing_cookies_switch)
        // The switch is on from the earlier accept-all; the click turns it off.
        assertTrue(switch.isChecked)
        switch.performClick()
        tap(fresh, R.id.saveButton)

        assertFalse(repository.getSettings().marketingCookies)
        assertTrue(CookieManager.getInstance().getCookie("https://news.example/").contains("oon-ds-ads=false"))
        // After saving, the fresh start goes on to MainActivity with the notification's extras.
        val next = shadowOf(fresh).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("news", next.getStringExtra("category"))
        assertEquals("https://news.example/1", next.getStringExtra("url"))
        // Just asked: the main screen does not ask a second time.
        assertNull(shadowOf(start(next)).nextStartedActivity)
    }

    @Test
    fun theAppsStartAsksAgainForOnlyOnceOrExpiredConsent() {
        // Saves the given consent back-dated and without a new stamp, then reports whether a new
        // MainActivity starts GdprActivity.
        fun asks(social: Int, daysAgo: Int, monthsAgo: Int, marketing: Boolean): Boolean {
            val savedAt = DateTime.now().minusMonths(monthsAgo).minusDays(daysAgo)
            repository.saveSettings(GdprSettings(social, marketing, savedAt), false)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            return shadowOf(main).nextStartedActivity?.component?.className == GdprActivity::class.java.name
        }
        assertFalse(asks(GdprSettings.SOCIAL_ACTIVATED, 0, 0, false))
        assertTrue(asks(GdprSettings.SOCIAL_ONLY_ONCE, 0, 0, true))
        // Without marketing, the limit lies between 179 and 181 days.
        assertFalse(asks(GdprSettings.SOCIAL_DEACTIVATED, 179, 0, false))
        assertTrue(asks(GdprSettings.SOCIAL_DEACTIVATED, 181, 0, false))
        // With marketing on, 181 days still count as valid, but 18 months and a day do not.
        assertFalse(asks(GdprSettings.SOCIAL_DEACTIVATED, 181, 0, true))
        assertTrue(asks(GdprSettings.SOCIAL_DEACTIVATED, 1, 18, true))

        // Asked again, the saved consent offers Done, which returns to the main screen below.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val gdpr = start(shadowOf(main).nextStartedActivity)
        // onCreateOptionsMenu fills a MenuBuilder so that the Done item can be passed to
        // onOptionsItemSelected.
        val menu = MenuBuilder(gdpr).also { gdpr.onCreateOptionsMenu(it) }
        assertTrue(gdpr.onOptionsItemSelected(menu.findItem(R.id.done)))
        assertTrue(gdpr.isFinishing)
        assertNull(shadowOf(gdpr).nextStartedActivity)
    }

    @Test
    fun repositoryKeepsSettingsAndCountsOnlyStampedOnesAsSaved() {
        // With an empty store there is no data, and getSettings returns the defaults.
        assertFalse(repository.hasData())
        assertFalse(repository.hasSaveData())
        assertEquals(GdprSettings(), repository.getSettings())

        // Saved without a stamp: hasData is true, while hasSaveData stays false.
        repository.saveSettings(GdprSettings(GdprSettings.SOCIAL_ONLY_ONCE, true), false)
        assertTrue(repository.hasData())
        assertFalse(repository.hasSaveData())
        assertEquals(GdprSettings(GdprSettings.SOCIAL_ONLY_ONCE, true), repository.getSettings())

        val stamped = GdprSettings(GdprSettings.SOCIAL_DEACTIVATED, false)
        repository.saveSettings(stamped, true)
        assertTrue(repository.hasSaveData())
        // Compared by millis, so only the instant counts, not the zone or chronology.
        assertEquals(stamped.savedAt!!.millis, repository.getSettings().savedAt!!.millis)
        assertEquals(stamped.social, repository.getSettings().social)
    }

    private fun app() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun gdprFreshStart() = Intent(app(), GdprActivity::class.java)

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs what the click posted, such as fragment transactions, before the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The fragment now shown in the container.
     */
    private fun screen(activity: Activity) = (activity as GdprActivity).supportFragmentManager.findFragmentById(R.id.container)
}
