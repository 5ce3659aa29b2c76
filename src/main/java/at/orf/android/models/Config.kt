/*
 * Groups configuration values: stream server addresses, a live cam entry and optional sections for
 * update info, Didomi, OEWA and player promotion, all nullable.
 */
package at.orf.android.models

data class Config(
    val audioStreamServer: String?,
    val videoStreamServer: String?,
    val audioStreamServerOnDemand: String?,
    val audioStreamServerShoutcast: String?,
    val liveCam: String?,
    val updateInfo: ConfigUpdateInfo?,
    val didomi: ConfigDidomi?,
    val oewa: ConfigOewa?,
    val playerPromotion: ConfigPlayerPromotion?
)
