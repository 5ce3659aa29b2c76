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
}
