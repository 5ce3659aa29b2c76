package at.orf.android.oe3.oewa

import android.app.Application
import at.orf.android.di.providePreferences
import at.orf.android.player.repository.KEY_OEWA_BASECONTENTPATH
import at.orf.android.player.repository.KEY_OEWA_ENABLED
import at.orf.android.player.repository.KEY_OEWA_OFFERID
import timber.log.Timber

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
