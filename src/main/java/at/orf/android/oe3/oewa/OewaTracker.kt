package at.orf.android.oe3.oewa

import android.app.Application
import at.orf.android.di.providePreferences
import timber.log.Timber

// The keys ConfigRepository stores the config's tracking block under.
private const val KEY_OEWA_ENABLED = "KEY_OEWA_ENABLED"
private const val KEY_OEWA_BASECONTENTPATH = "KEY_OEWA_BASECONTENTPATH"
private const val KEY_OEWA_OFFERID = "KEY_OEWA_OFFERID"

/**
 * Tracks screen views and actions as the loaded config allows. The measurement service is not
 * part of this app: what would be sent is logged.
 */
class OewaTracker(application: Application) {
    private val sharedPreferences = providePreferences(application)

    fun trackCategory(path: OewaPath) {
        if (!sharedPreferences.getBoolean(KEY_OEWA_ENABLED, false)) {
            return
        }
        val baseContentPath = sharedPreferences.getString(KEY_OEWA_BASECONTENTPATH, null)
        val offerId = sharedPreferences.getString(KEY_OEWA_OFFERID, null)
        Timber.i("OEWA track offer=%s path=%s", offerId, listOfNotNull(baseContentPath, path.path).joinToString("/"))
    }
}
