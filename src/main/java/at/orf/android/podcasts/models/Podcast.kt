package at.orf.android.podcasts.models

data class Podcast(
    val title: String?,
    val image: Image?,
    val feedXmlUrl: String?,
    val feedSpotifyUrl: String?,
    val info: String?
)
