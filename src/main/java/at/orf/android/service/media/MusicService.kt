package at.orf.android.service.media

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.os.bundleOf
import androidx.media.MediaBrowserServiceCompat

import at.orf.android.api.RadioApi
import at.orf.android.models.CurrentSong
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.player.getBroadcastByTime
import at.orf.android.player.repository.ConfigRepository
import at.orf.android.podcasts.models.Episode
import at.orf.android.podcasts.repository.PodcastRepository

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.android.ext.android.inject

import timber.log.Timber

private const val SESSION = "at.orf.android.oe3.media.session."
private const val NETWORK_FAILURE = "com.example.android.uamp.media.session.NETWORK_FAILURE"

/**
 * The media service: a MediaSessionCompat and ExoPlayer joined by MediaSessionConnector, which
 * handles play, pause and stop. The commands of MediaSessionConnection choose what plays: the live
 * stream, a broadcast on demand (also the live broadcast time-shifted) or a podcast episode. Session
 * events tell the app the player mode, the current song and, every second, the time being heard.
 */
class MusicService : MediaBrowserServiceCompat() {

    private val configRepository: ConfigRepository by inject()
    private val radioApi: RadioApi by inject()
    private val podcastRepository: PodcastRepository by inject()

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var player: ExoPlayer
    private val scope = MainScope()
    private val handler = Handler(Looper.getMainLooper())
    private var loadJob: Job? = null

    private var playerMode = PlayerMode.LIVE
    // The broadcast being heard (the live one in live mode); null for a podcast.
    private var broadcast: Broadcast? = null
    private var item: BroadcastItem? = null
    private var episode: Episode? = null
    private var inForeground = true

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayer.Builder(this).build().apply { addListener(playerListener) }
        mediaSession = MediaSessionCompat(this, "MusicService").apply { isActive = true }
        sessionToken = mediaSession.sessionToken
        MediaSessionConnector(mediaSession).apply {
            setPlayer(player)
            setClearMediaItemsOnStop(false)
            registerCustomCommandReceiver { _, command, extras, _ -> onCommand(command, extras ?: Bundle()) }
        }
        handler.post(tick)
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(mutableListOf())

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        scope.cancel()
        mediaSession.release()
        player.release()
        super.onDestroy()
    }

    private fun onCommand(command: String, extras: Bundle): Boolean {
        when (command.removePrefix(SESSION)) {
            "PLAY_LIVE_STREAM" -> playLive()
            "LOAD_BROADCAST" -> {
                val itemId = extras.get("KEY_ITEM_ID") as Int?
                load {
                    val broadcast = radioApi.getBroadcast(extras.getString("KEY_PROGRAM_KEY").orEmpty(), extras.getInt("KEY_BROADCAST_DAY"))
                    playBroadcast(broadcast, broadcast.items?.firstOrNull { it.id == itemId }?.startISO)
                }
            }
            "SEEK_TO" -> {
                val itemId = extras.get("KEY_ITEM_ID") as Int?
                (broadcast?.items?.firstOrNull { it.id == itemId }?.startISO
                    ?: extras.getSerializable("KEY_SEEK_TO") as DateTime?)?.let { seekTo(it) }
            }
            "PLAY_FROM_START" -> seekTo(if (playerMode == PlayerMode.PODCAST) DateTime(0) else broadcast?.startISO ?: return true)
            "RESTART_ON_DEMAND" -> {
                if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
                player.prepare()
                player.play()
            }
            "SEEK_REWIND" -> seekTo(currentTime().minusSeconds(extras.getInt("KEY_SEEK_TIME")))
            "SEEK_FORWARD" -> seekTo(currentTime().plusSeconds(extras.getInt("KEY_SEEK_TIME")))
            "PLAY_PODCAST_EPISODE" -> (extras.get("KEY_EPISODE") as Episode?)?.let {
                episode = it
                broadcast = null
                play(PlayerMode.PODCAST, it.url, extras.getLong("KEY_EPISODE_OFFSET"))
            }
            "APP_IN_FOREGROUND" -> {
                inForeground = extras.getBoolean("KEY_APP_IN_FOREGROUND")
                // Back in the foreground, the screens get the whole state again.
                if (inForeground) {
                    sendEvent("CURRENT_PLAYER_MODE", bundleOf("KEY_BUNDLE_CURRENT_PLAYER_MODE" to playerMode))
                    sendSong(true)
                }
            }
            else -> return false
        }
        return true
    }

    private fun playLive() {
        // The live broadcast stays when it still runs; otherwise the clock tick loads it.
        broadcast = broadcast?.takeIf { it.contains(DateTime.now()) }
        play(PlayerMode.LIVE, configRepository.getLiveUrl(this), 0)
    }

    private fun playBroadcast(broadcast: Broadcast, time: DateTime?) {
        this.broadcast = broadcast
        val start = broadcast.startISO?.millis ?: 0
        play(PlayerMode.ON_DEMAND, configRepository.getOnDemandPreUrl(this) + broadcast.loopStreamId, (time?.millis ?: start) - start)
    }

    private fun play(mode: PlayerMode, url: String?, positionMs: Long) {
        // A newer choice wins over a load still running.
        loadJob?.cancel()
        playerMode = mode
        player.setMediaItem(MediaItem.fromUri(url.orEmpty()), positionMs)
        player.prepare()
        player.play()
        sendEvent("CURRENT_PLAYER_MODE", bundleOf("KEY_BUNDLE_CURRENT_PLAYER_MODE" to mode))
        sendSong(true)
    }

    /**
     * A podcast seeks to the time as an offset. A time in the last two minutes is live. Otherwise
     * the broadcast at that time plays on demand from it: within the one playing on demand by a
     * seek, else loaded (in live mode this is the time-shifted live broadcast).
     */
    private fun seekTo(time: DateTime) {
        val broadcast = broadcast
        when {
            playerMode == PlayerMode.PODCAST -> resumeAt(time.millis.coerceAtLeast(0))
            time.isAfter(DateTime.now().minusMinutes(2)) -> if (playerMode != PlayerMode.LIVE) playLive()
            playerMode == PlayerMode.ON_DEMAND && broadcast != null && broadcast.contains(time) ->
                resumeAt(time.millis - broadcast.startISO!!.millis)
            else -> load { broadcastAt(time)?.let { playBroadcast(it, time) } }
        }
    }

    private fun resumeAt(positionMs: Long) {
        player.seekTo(positionMs)
        player.prepare()
        player.play()
        sendSong(true)
    }

    private suspend fun broadcastAt(time: DateTime): Broadcast? =
        broadcast?.takeIf { it.contains(time) } ?: radioApi.getBroadcasts()
            .flatMap { it.broadcasts.orEmpty() }
            .getBroadcastByTime(time)
            ?.let { radioApi.getBroadcast(it.programKey.orEmpty(), it.broadcastDay) }

    private fun Broadcast.contains(time: DateTime) =
        startISO?.isAfter(time) == false && endISO?.isAfter(time) == true

    /**
     * A failed load sends the network failure and keeps the job active for 30 s, so the clock
     * tick does not retry at once.
     */
    private fun load(block: suspend () -> Unit) {
        loadJob?.cancel()
        loadJob = scope.launch {
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Broadcast could not be loaded")
                sendEvent(NETWORK_FAILURE)
                delay(30_000)
            }
        }
    }

    /**
     * The broadcast time being heard: now when live, broadcast start plus position on demand, the
     * position for a podcast.
     */
    private fun currentTime(): DateTime = when (playerMode) {
        PlayerMode.LIVE -> DateTime.now()
        PlayerMode.ON_DEMAND -> DateTime((broadcast?.startISO?.millis ?: 0) + player.currentPosition)
        PlayerMode.PODCAST -> DateTime(player.currentPosition, DateTimeZone.UTC)
    }

    private fun itemAt(time: DateTime) = broadcast?.items?.lastOrNull { it.startISO?.isAfter(time) == false }

    private fun sendSong(forced: Boolean) {
        val broadcast = broadcast
        item = itemAt(currentTime())
        val song = episode?.takeIf { playerMode == PlayerMode.PODCAST }?.let {
            // A podcast episode is shown as a broadcast from 0 to its duration.
            val duration = DateTime(player.duration.coerceAtLeast(0), DateTimeZone.UTC)
            val podcast = Broadcast(0, null, 0, it.podcastTitle, null, DateTime(0, DateTimeZone.UTC), duration, null, null, it.imageUrl, null, true)
            CurrentSong(podcast, null, it.title, it.podcastTitle, it.imageUrl, null, forced)
        } ?: CurrentSong(broadcast, item, item?.title ?: broadcast?.title, item?.interpreter, item?.imageUrl, broadcast?.imageUrl, forced)
        sendEvent("CURRENT_SONG", bundleOf("KEY_BUNDLE_CURRENT_SONG" to song))
        if (forced) sendTime()
    }

    private fun sendTime() = sendEvent("CURRENT_PLAYER_TIME", bundleOf("KEY_BUNDLE_CURRENT_PLAYER_TIME" to currentTime()))

    private fun sendEvent(event: String, extras: Bundle? = null) =
        mediaSession.sendSessionEvent(if (event == NETWORK_FAILURE) event else SESSION + event, extras)

    /**
     * Every second: live, the broadcast on air is loaded when the known one is over; the current
     * item follows the clock; a podcast's position is stored; the time goes to the screens.
     */
    private val tick = object : Runnable {
        override fun run() {
            val time = currentTime()
            if (playerMode == PlayerMode.LIVE && broadcast?.contains(time) != true && loadJob?.isActive != true) {
                load {
                    val live = radioApi.getLiveBroadcast()
                    if (playerMode == PlayerMode.LIVE) {
                        broadcast = live
                        sendSong(true)
                    }
                }
            }
            if (itemAt(time)?.id != item?.id) sendSong(false)
            if (playerMode == PlayerMode.PODCAST && player.isPlaying) {
                podcastRepository.setCurrentEpisodePosition(player.currentPosition)
            }
            if (inForeground) sendTime()
            handler.postDelayed(this, 1000)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            Timber.e(error, "Playback failed")
            sendEvent(NETWORK_FAILURE)
        }

        // A podcast's duration becomes known with the timeline; the seek bar needs it.
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (playerMode == PlayerMode.PODCAST) sendSong(true)
        }
    }
}
