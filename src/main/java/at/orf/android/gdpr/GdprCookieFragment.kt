/*
 * Lets the user turn marketing cookies on or off and saves that choice. Settings are read from
 * GdprRepository into gdprSettings and mirrored into the switch, and the switch listener then
 * edits them in memory. Nothing is persisted until a save button runs saveSetting. That writes the
 * settings through the repository, then sets the marketing cookie through GdprCookies, and then
 * hands control to GdprActivity.startMainActivity. The other buttons only navigate to the privacy
 * policy page, either to its start or to a specific anchor.
 */
package at.orf.android.gdpr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Switch
import androidx.fragment.app.Fragment
import at.orf.android.R
import org.koin.android.ext.android.inject

class GdprCookieFragment : Fragment() {
    val gdprRepository: GdprRepository by inject()
    lateinit var gdprCookies: GdprCookies
    lateinit var gdprSettings: GdprSettings

    companion object {
        fun create() : GdprCookieFragment {
            return GdprCookieFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_gdpr_cookie, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters here. Settings are loaded and the switch is set before its listener is
        // attached, and gdprCookies is created before any click can reach saveSetting, which needs
        // both lateinit fields.
        loadSettings()
        initCookieManager()
        initMarketingCookiesSwitch()

        requireView().findViewById<Button>(R.id.acceptAllCookiesButton).setOnClickListener {
            // The host is cast to GdprActivity, so this fragment must be shown inside that
            // activity.
            activity?.let {
                // Accept all overrides whatever the switch shows and saves marketing as enabled.
                gdprSettings.marketingCookies = true
                saveSetting()
                (it as GdprActivity).startMainActivity()

            }
        }

        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener {
            activity?.let {
                saveSetting()
                (it as GdprActivity).startMainActivity()
            }
        }

        requireView().findViewById<Button>(R.id.readGdpr).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToReadGdpr(null)
            }
        }

        requireView().findViewById<ImageButton>(R.id.infoButton1).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToReadGdpr("https://news.example/stories/datenschutz-cookies/#notwendigecookies")
            }
        }

        requireView().findViewById<ImageButton>(R.id.infoButton2).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToReadGdpr("https://news.example/stories/datenschutz-cookies/#marketingcookies")
            }
        }
    }

    private fun initCookieManager() {
        gdprCookies = GdprCookies(activity)
    }

    private fun loadSettings() {
        gdprSettings = gdprRepository.getSettings()

        requireView().findViewById<Switch>(R.id.marketing_cookies_switch).isChecked = gdprSettings.marketingCookies;
    }

    private fun initMarketingCookiesSwitch() {
        // Only gdprSettings changes here, and nothing reaches the repository or the cookie store
        // until a save button runs saveSetting.
        requireView().findViewById<Switch>(R.id.marketing_cookies_switch).setOnCheckedChangeListener {
            _, isChecked ->
                gdprSettings.marketingCookies = isChecked
        }
    }


    private fun saveSetting() {
        gdprRepository.saveSettings(gdprSettings, true)
        gdprCookies.setMarketingEnabledCookie(gdprSettings.marketingCookies)
    }
}
