/*
 * Fetches a remote configuration through RabApi, caches selected values in SharedPreferences, and
 * serves the stream server addresses from those preferences, falling back to string resources. The
 * preferences are the only state shared between loadConfig and the getters. Each getter returns
 * its resource default until loadConfig has stored a value for that key. Each write uses apply,
 * which makes the value readable at once and saves it to disk in the background.
 */
package at.orf.android.player.repository

import android.content.Context
import android.content.SharedPreferences
import at.orf.android.R
import at.orf.android.api.RabApi
import timber.log.Timber

private const val CONFIG_DEV_URL = "https://config-test.radio.example/configs/oe1/android/config.json"

private const val CONFIG_LIVE_URL = "https://config.radio.example/configs/oe1/android/config.json"

private const val KEY_AUDIO_STREAM_SERVER = "KEY_AUDIO_STREAM_SERVER"

private const val KEY_SHOUTCAST_AUDIO_STREAM_SERVER = "KEY_SHOUTCAST_AUDIO_STREAM_SERVER"

private const val KEY_ON_DEMAND_AUDIO_STREAM_SERVER = "KEY_ON_DEMAND_AUDIO_STREAM_SERVER"

internal const val KEY_OEWA_ENABLED = "KEY_OEWA_ENABLED"
internal const val KEY_OEWA_BASECONTENTPATH = "KEY_OEWA_BASECONTENTPATH"
internal const val KEY_OEWA_OFFERID = "KEY_OEWA_OFFERID"

private const val KEY_DIDOMI_ENABLED = "KEY_DIDOMI_ENABLED"
private const val KEY_DIDOMI_APIKEY = "KEY_DIDOMI_APIKEY"

class ConfigRepository(private val rabApi: RabApi, private val sharedPreferences: SharedPreferences) {

    suspend fun loadConfig() {
        // The suffix is the fixed value "wien", so every call requests the same config path.
        val response = rabApi.getConfig("https://config.radio.example/configs/bl/" + variantEndpointSuffix() + "/android/config.json")
        if (response.isSuccessful) {
            // A successful response with no body changes nothing, so earlier stored values remain.
            response.body()?.let { config ->
                config.audioStreamServer?.let { server ->
                    if (server.isNotEmpty()) {
                        // Null or empty server strings are skipped, so a blank field never
                        // replaces a stored address or hides the resource default.
                        sharedPreferences.edit().putString(KEY_AUDIO_STREAM_SERVER, config.audioStreamServer).apply()
                    }
                }
                config.audioStreamServerOnDemand?.let { server ->
                    if (server.isNotEmpty()) {
                        sharedPreferences.edit().putString(KEY_ON_DEMAND_AUDIO_STREAM_SERVER, config.audioStreamServerOnDemand).apply()
                    }
                }
                config.audioStreamServerShoutcast?.let { server ->
                    if (server.isNotEmpty()) {
                        sharedPreferences.edit().putString(KEY_SHOUTCAST_AUDIO_STREAM_SERVER, config.audioStreamServerShoutcast).apply()
                    }
                }

                // Unlike the server fields, these values are written whenever their object is
                // present, with no empty check; putString with null removes the key.
                config.oewa?.let { oewa ->
                    sharedPreferences.edit().putBoolean(KEY_OEWA_ENABLED, oewa.enabled).apply()
                    sharedPreferences.edit().putString(KEY_OEWA_BASECONTENTPATH, oewa.baseContentPath).apply()
                    sharedPreferences.edit().putString(KEY_OEWA_OFFERID, oewa.offerId).apply()
                }

                config.didomi?.let { didomi ->
                    sharedPreferences.edit().putBoolean(KEY_DIDOMI_ENABLED, didomi.enabled).apply()
                    sharedPreferences.edit().putString(KEY_DIDOMI_APIKEY, didomi.apiKey).apply()
                }
            }
        } else {
            // Only non-2xx responses are handled here; an exception thrown by getConfig is not
            // caught and reaches the caller's coroutine.
            Timber.d("Config Call failed, because not 2xx response code")
        }
    }

    fun getLiveUrl(context: Context): String? {
        // Each getter returns the resource string when its key has never been written.
        return sharedPreferences.getString(KEY_AUDIO_STREAM_SERVER, context.getString(R.string.live_stream_url))
    }

    fun getOnDemandPreUrl(context: Context): String? {
        return sharedPreferences.getString(KEY_ON_DEMAND_AUDIO_STREAM_SERVER, context.getString(R.string.on_demand_stream_url_pre))
    }

    fun getShoutcastLiveUrl(context: Context): String? {
        return sharedPreferences.getString(KEY_SHOUTCAST_AUDIO_STREAM_SERVER, context.getString(R.string.live_shoutcast_stream_url))
    }

    private fun variantEndpointSuffix(): String {
        return "wien"
    }
}
