/*
 * OEWA settings, made of a base content path, an enabled flag and an offer id.
 */
package at.orf.android.models

data class ConfigOewa(val baseContentPath: String, val enabled: Boolean, val offerId: String)
