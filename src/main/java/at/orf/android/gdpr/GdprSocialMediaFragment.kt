/*
 * Lets the user choose how social-media content is handled, using a radio group, and stores that
 * choice. On view creation it loads the settings from the injected repository and checks the
 * matching button. It then creates the cookie helper and listens for selection changes, which
 * write into the shared gdprSettings. The listener is registered after the initial check, so
 * loading the stored value does not write it back. Saving passes the settings to the repository,
 * sets the social-media cookie and then opens the cookies overview.
 */
package at.orf.android.gdpr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import at.orf.android.R

import kotlinx.android.synthetic.main.fragment_gdpr_social_media.*

import org.koin.android.ext.android.inject

class GdprSocialMediaFragment : Fragment() {

    val gdprRepository: GdprRepository by inject()
    /**
     * Assigned in onViewCreated; must be set before the save button is pressed.
     */
    lateinit var gdprCookies: GdprCookies
    lateinit var gdprSettings: GdprSettings;

    companion object {
        fun create(): GdprSocialMediaFragment {
            return GdprSocialMediaFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gdpr_social_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadSettings()
        initCookieManager()
        initRadioGroupListener()

        saveButton.setOnClickListener {
            saveSetting()
            // Navigation is skipped when the fragment has no activity.
            activity?.let { GdprNavigationController(it).navigateToCookiesOverview() }
        }

    }

    private fun initCookieManager() {
        gdprCookies = GdprCookies(activity)
    }

    private fun loadSettings() {
        gdprSettings = gdprRepository.getSettings()

        // Any value other than the three constants leaves no button checked.
        when(gdprSettings.social) {
            GdprSettings.SOCIAL_ACTIVATED -> gdpr_radio_group.check(R.id.activated)
            GdprSettings.SOCIAL_ONLY_ONCE -> gdpr_radio_group.check(R.id.only_once)
            GdprSettings.SOCIAL_DEACTIVATED -> gdpr_radio_group.check(R.id.deactivated)
        }
    }

    private fun initRadioGroupListener() {
        // Each radio button's tag holds the setting value it stands for
        gdpr_radio_group.setOnCheckedChangeListener {
                // The tag must parse as an Int, or toInt throws NumberFormatException.
                group, checkedId -> gdprSettings.social = group.findViewById<View>(checkedId).tag.toString().toInt()
        }
    }

    private fun saveSetting() {
        gdprRepository.saveSettings(gdprSettings, true)
        // Uses the value as updated by the radio listener since loadSettings.
        gdprCookies.setSocialMediaCookie(gdprSettings.social)
    }
}
