package at.orf.android.gdpr

import android.content.SharedPreferences
import com.google.gson.Gson
import org.joda.time.DateTime

private const val KEY_GDPR_SETTINGS = "GDPR_SETTINGS_STORE"

/**
 * Keeps the consent settings as one JSON string in SharedPreferences.
 */
class GdprRepository(val gson: Gson, val sharedPreferences: SharedPreferences) {

    /**
     * Gson returns null for an empty string, so without stored settings this gives the defaults.
     */
    fun getSettings(): GdprSettings =
        gson.fromJson(sharedPreferences.getString(KEY_GDPR_SETTINGS, ""), GdprSettings::class.java) ?: GdprSettings()

    /**
     * With stamp the save time is recorded, which makes the settings count as saved consent.
     */
    fun saveSettings(settings: GdprSettings, stamp: Boolean) {
        if (stamp) {
            settings.savedAt = DateTime.now()
        }
        sharedPreferences.edit().putString(KEY_GDPR_SETTINGS, gson.toJson(settings)).apply()
    }

    fun hasData(): Boolean = sharedPreferences.contains(KEY_GDPR_SETTINGS)

    fun hasSaveData(): Boolean = hasData() && getSettings().savedAt != null

    /**
     * Whether a start may skip the consent screens: saved consent that is neither "only once" nor
     * expired. GdprActivity and MainActivity both ask this.
     */
    fun isConsentValid(): Boolean {
        val gdprSettings = getSettings()
        // Consent screens are skipped only if settings exist, have a save time, and the social
        // choice is not "only once".
        if (hasData() && gdprSettings.social != GdprSettings.SOCIAL_ONLY_ONCE && gdprSettings.savedAt != null) {
            // Expired consent keeps the user on the consent screens
            if (!gdprSettings.marketingCookies && gdprSettings.savedAt?.plusDays(180)?.isBefore(DateTime()) ?: false) {
                return false
            }
            // With marketing cookies the window is 18 months instead of 180 days, matching the
            // cookie lifetime written in GdprCookies.
            if (gdprSettings.marketingCookies && gdprSettings.savedAt?.plusMonths(18)?.isBefore(DateTime()) ?: false) {
                return false
            }

            return true
        }
        return false
    }
}
