package at.orf.android.service.media

/**
 * What MusicService plays: the live stream, a broadcast on demand (also a time-shifted live
 * broadcast) or a podcast episode.
 */
enum class PlayerMode {
    LIVE,
    ON_DEMAND,
    PODCAST
}
