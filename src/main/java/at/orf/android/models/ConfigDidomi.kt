/*
 * Didomi settings, made of an API key and an enabled flag, neither nullable.
 */
package at.orf.android.models

data class ConfigDidomi(val apiKey: String, val enabled: Boolean)
