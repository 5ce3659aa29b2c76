package at.orf.android.gdpr

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import at.orf.android.R

/**
 * Shows the consent screens in GdprActivity's container. The overview is the first screen; every
 * other screen goes on the back stack, so Back returns to the screen before it.
 */
class GdprNavigationController(private val activity: FragmentActivity) {

    fun navigateToOverview() {
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, GdprOverviewFragment.create())
            .commit()
    }

    fun navigateToSocialMedia() = navigateTo(GdprSocialMediaFragment.create())

    fun navigateToCookiesOverview() = navigateTo(GdprCookiesOverviewFragment.create())

    fun navigateToCookies() = navigateTo(GdprCookieFragment.create())

    fun navigateToReadGdpr(url: String? = null) = navigateTo(GdprReadFragment.create(url))

    private fun navigateTo(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
