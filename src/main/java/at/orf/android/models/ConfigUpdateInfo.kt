/*
 * Update info wrapping an optional minimum version, which may be null.
 */
package at.orf.android.models

data class ConfigUpdateInfo(val minVersion: ConfigMinVersion?)
