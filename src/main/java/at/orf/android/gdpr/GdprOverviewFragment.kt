/*
 * First consent screen, about social media. From it the user can open the detailed social media
 * settings, read the policy or activate social media directly. Activating sets the loaded settings
 * to SOCIAL_ACTIVATED, saves them through GdprRepository and moves on to the cookies overview.
 * GdprActivity treats both overviews as places where its done action may leave the flow.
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

class GdprOverviewFragment : Fragment() {
    val gdprRepository: GdprRepository by inject()
    lateinit var gdprSettings: GdprSettings

    companion object {
        fun create() : GdprOverviewFragment {
            return GdprOverviewFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_gdpr_overview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadSettings()

        requireView().findViewById<Button>(R.id.socialMediaSettings).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToSocialMedia()
            }
        }

        requireView().findViewById<Button>(R.id.readGdpr).setOnClickListener {
            activity?.let {
                GdprNavigationController(it).navigateToReadGdpr()
            }
        }

        requireView().findViewById<Button>(R.id.activateButton).setOnClickListener {
            activity?.let {
                // Only the repository is updated here, and this screen writes no social media
                // cookie.
                gdprSettings.social = GdprSettings.SOCIAL_ACTIVATED
                saveSetting()
                GdprNavigationController(it).navigateToCookiesOverview()
            }
        }
    }

    private fun loadSettings() {
        // Settings are loaded once per view creation, and activating changes only the social field
        // while keeping the other loaded values.
        gdprSettings = gdprRepository.getSettings()
    }

    private fun saveSetting() {
        gdprRepository.saveSettings(gdprSettings, true)
    }
}
