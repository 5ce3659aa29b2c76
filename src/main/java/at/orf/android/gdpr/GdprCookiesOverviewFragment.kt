/*
 * Shows the cookie consent summary reached after the social media step. From it the user can open
 * the detailed cookie screen, read the privacy policy or accept all cookies at once. Accepting all
 * loads the current settings from GdprRepository, forces marketing on, saves them and writes the
 * marketing cookie, and then GdprActivity leaves the consent flow.
 */
package at.orf.android.gdpr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import at.orf.android.R
import org.koin.android.ext.android.inject

class GdprCookiesOverviewFragment : Fragment() {
    val gdprRepository: GdprRepository by inject()
    lateinit var gdprSettings: GdprSettings

    companion object {
        fun create() : GdprCookiesOverviewFragment {
            return GdprCookiesOverviewFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_gdpr_cookies_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadSettings()

        requireView().findViewById<Button>(R.id.cookieSettings).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToCookies()
            }
        }

        requireView().findViewById<Button>(R.id.readGdpr).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToReadGdpr()
            }
        }

        requireView().findViewById<Button>(R.id.acceptAllCookiesButton).setOnClickListener {
            activity?.let {
                // The host must be GdprActivity for the cast below, and marketing is forced on
                // regardless of any earlier choice.
                gdprSettings.marketingCookies = true
                saveSetting()
                (it as GdprActivity).startMainActivity()
            }
        }
    }

    private fun loadSettings() {
        gdprSettings = gdprRepository.getSettings()
    }

    private fun saveSetting() {
        gdprRepository.saveSettings(gdprSettings, true)
        // A new GdprCookies is built for each save, and its constructor clears session cookies
        // before the marketing cookie is written.
        GdprCookies(activity).setMarketingEnabledCookie(gdprSettings.marketingCookies)
    }
}
